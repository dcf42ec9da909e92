/*
 * Matches an int id against either list, as an int in intIds or as its decimal string in
 * stringIds, so 7 matches a stored "7".
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.CollectionUtils;

import java.util.List;

public class IdMatchFilter implements IdMatcher {
    private List<String> stringIds;
    private List<Integer> intIds;

    public IdMatchFilter(List<String> stringIds, List<Integer> intIds) {
        this.stringIds = stringIds;
        this.intIds = intIds;
    }

    @Override
    public boolean matches(int id) {
        return CollectionUtils.contains(intIds, id)
                || CollectionUtils.contains(stringIds, Integer.toString(id));
    }
}

/*
 * Size-cell matcher that accepts a cell id found either among its integer ids or, as a decimal
 * string, among its names.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.CollectionUtils;

import java.util.List;

public class IdListFilter implements IdMatcher {
    private List<String> names;
    private List<Integer> ids;
    private int parentId;

    public IdListFilter(List<String> names, List<Integer> ids, int parentId) {
        this.names = names;
        this.ids = ids;
        this.parentId = parentId;
    }

    @Override
    public boolean matches(int cellId) {
        // For example, cellId 12 matches when ids contains 12 or when names contains "12".
        return CollectionUtils.contains(ids, Integer.valueOf(cellId)) || CollectionUtils.contains(names, Integer.toString(cellId));
    }
}

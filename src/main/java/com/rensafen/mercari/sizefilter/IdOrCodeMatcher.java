/*
 * Matches an id if it appears in a list of ids or equals a group id parsed from a list of codes.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.SearchUtil;

import java.util.List;

public class IdOrCodeMatcher implements IdMatcher {
    private List<String> codes;
    private List<Integer> ids;

    public IdOrCodeMatcher(List<String> codes, List<Integer> ids) {
        this.codes = codes;
        this.ids = ids;
    }

    @Override
    public boolean matches(int id) {
        // Either test is enough. The codes are parsed on every call, so codes that parse to group
        // 5 match id 5 even when ids does not contain 5.
        return CollectionUtils.contains(ids, id)
                || SearchUtil.parseGroupId(codes) == id;
    }
}

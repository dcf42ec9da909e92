/*
 * Item-status search filter that reports its selected statuses as a single comma-joined string.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.SearchUtil;

import java.util.Arrays;
import java.util.List;

public class ItemStatusFilter extends CategorySearchIntent {

    public ItemStatusFilter(List<String> ids) {
        super(ids);
    }

    @Override
    public List<String> getIds() {
        return Arrays.asList(SearchUtil.joinWithComma(ids));
    }

    @Override
    public boolean hasOverallSelected() {
        List<String> ids = getIds();
        // getIds returns a one-element list, so each contains check is an equality test on the
        // joined string, which must be exactly "on_sale,trading,sold_out" or "0".
        return CollectionUtils.contains(ids, "on_sale,trading,sold_out")
                || CollectionUtils.contains(ids, "0");
    }
}

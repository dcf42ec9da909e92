/*
 * A row for a single trending keyword: the view type is fixed at TREND_NORMAL, and the payload is
 * the wrapped SearchSection, unlike TrendingListItem, which puts a whole list of sections in one
 * row.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;
import com.rensafen.mercari.models.search.SearchSection;

public class TrendItem implements SearchListItem {
    private SearchSection keyword;

    @Override
    public Object getPayload() {
        return getKeyword();
    }

    public TrendItem(SearchSection keyword) {
        this.keyword = keyword;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.TREND_NORMAL;
    }

    public SearchSection getKeyword() {
        return keyword;
    }
}

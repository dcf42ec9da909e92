/*
 * A single row carrying the whole trending keyword list: its view type is TRENDING_KEYWORD, and
 * the payload is the List<SearchSection> itself, stored by reference as passed in, so one row
 * holds every keyword.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;
import com.rensafen.mercari.models.search.SearchSection;

import java.util.List;

public class TrendingListItem implements SearchListItem {
    private List<SearchSection> keywords;

    @Override
    public Object getPayload() {
        return getKeywords();
    }

    public TrendingListItem(List<SearchSection> keywords) {
        this.keywords = keywords;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.TRENDING_KEYWORD;
    }

    public List<SearchSection> getKeywords() {
        return keywords;
    }
}

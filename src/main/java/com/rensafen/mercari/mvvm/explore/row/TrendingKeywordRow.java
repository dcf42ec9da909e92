/*
 * Explore row that holds the trending SearchSection list, with view type 6.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.models.search.SearchSection;

import java.util.List;

public class TrendingKeywordRow extends ExploreRow {

    private List<SearchSection> keywords;

    public TrendingKeywordRow(List<SearchSection> keywords) {
        this.keywords = keywords;
    }

    public List<SearchSection> getKeywords() {
        return keywords;
    }

    @Override
    public int getType() {
        return 6;
    }
}

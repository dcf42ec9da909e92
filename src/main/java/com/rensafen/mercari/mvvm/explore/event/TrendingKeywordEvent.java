/*
 * Event that carries the trending SearchSection whose chip the user tapped.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.search.SearchSection;

public class TrendingKeywordEvent {

    public SearchSection keyword;

    public TrendingKeywordEvent(SearchSection keyword) {
        this.keyword = keyword;
    }
}

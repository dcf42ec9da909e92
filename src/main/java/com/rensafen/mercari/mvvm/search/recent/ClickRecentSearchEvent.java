/*
 * Carries the SearchKeys of a tapped recent-search row from the adapter to the list fragment.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.models.SearchKeys;

public class ClickRecentSearchEvent {
    public SearchKeys searchKeys;

    public ClickRecentSearchEvent(SearchKeys searchKeys) {
        this.searchKeys = searchKeys;
    }
}

/*
 * Carries the SearchKeys chosen for deletion from the recent-search popup menu to the list
 * fragment.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.models.SearchKeys;

public class RemoveRecentSearchEvent {
    public SearchKeys searchKeys;

    public RemoveRecentSearchEvent(SearchKeys searchKeys) {
        this.searchKeys = searchKeys;
    }
}

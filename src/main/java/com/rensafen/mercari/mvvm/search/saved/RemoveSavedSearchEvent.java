/*
 * Carries the SearchKeys chosen for deletion from the saved-search popup menu to the list
 * fragment.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.models.SearchKeys;

public class RemoveSavedSearchEvent {
    public SearchKeys searchKeys;

    public RemoveSavedSearchEvent(SearchKeys searchKeys) {
        this.searchKeys = searchKeys;
    }
}

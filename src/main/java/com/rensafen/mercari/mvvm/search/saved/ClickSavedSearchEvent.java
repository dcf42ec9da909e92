/*
 * Carries the SearchKeys of a tapped saved-search row from the adapter to the list fragment.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.models.SearchKeys;

public class ClickSavedSearchEvent {
    public SearchKeys searchKeys;

    public ClickSavedSearchEvent(SearchKeys searchKeys) {
        this.searchKeys = searchKeys;
    }
}

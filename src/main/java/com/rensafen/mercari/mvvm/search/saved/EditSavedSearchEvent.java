/*
 * Carries the SearchKeys chosen for editing from the saved-search popup menu to the list fragment.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.models.SearchKeys;

public class EditSavedSearchEvent {
    public SearchKeys searchKeys;

    public EditSavedSearchEvent(SearchKeys searchKeys) {
        this.searchKeys = searchKeys;
    }
}

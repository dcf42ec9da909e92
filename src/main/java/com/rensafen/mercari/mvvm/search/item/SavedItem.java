/*
 * A row for one saved search: the view type is fixed at SAVED_NORMAL, and the payload is the
 * wrapped SearchKeys, which a renderer casts back from Object.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;
import com.rensafen.mercari.models.SearchKeys;

public class SavedItem implements SearchListItem {
    private SearchKeys keys;

    @Override
    public Object getPayload() {
        return getKeys();
    }

    public SavedItem(SearchKeys keys) {
        this.keys = keys;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SAVED_NORMAL;
    }

    public SearchKeys getKeys() {
        return keys;
    }
}

/*
 * Event that names which recent search the user chose to remove.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.SearchKeys;

public class RecentSearchRemoveEvent {

    public SearchKeys keys;

    public RecentSearchRemoveEvent(SearchKeys keys) {
        this.keys = keys;
    }
}

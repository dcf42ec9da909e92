/*
 * Event that carries the saved search chosen for deletion from its menu.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.SearchKeys;

public class SavedSearchDeleteEvent {

    public SearchKeys keys;

    public SavedSearchDeleteEvent(SearchKeys keys) {
        this.keys = keys;
    }
}

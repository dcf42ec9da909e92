/*
 * Event that carries the saved search chosen for editing from its menu.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.SearchKeys;

public class SavedSearchEditEvent {

    public SearchKeys keys;

    public SavedSearchEditEvent(SearchKeys keys) {
        this.keys = keys;
    }
}

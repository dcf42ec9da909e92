/*
 * Event that carries the saved search the user tapped to run.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.SearchKeys;

public class SavedSearchClickEvent {

    public SearchKeys keys;

    public SavedSearchClickEvent(SearchKeys keys) {
        this.keys = keys;
    }
}

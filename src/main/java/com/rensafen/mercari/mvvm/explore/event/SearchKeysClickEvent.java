/*
 * Event that carries the recent search the user tapped to run again.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.SearchKeys;

public class SearchKeysClickEvent {

    public SearchKeys keys;

    public SearchKeysClickEvent(SearchKeys keys) {
        this.keys = keys;
    }
}

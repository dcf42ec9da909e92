/*
 * Payload-free event that asks for the full saved-search list.
 */
package com.rensafen.mercari.mvvm.explore.event;

public class MoreSavedSearchesEvent {

    public MoreSavedSearchesEvent() {
        // No-Arg
    }
}

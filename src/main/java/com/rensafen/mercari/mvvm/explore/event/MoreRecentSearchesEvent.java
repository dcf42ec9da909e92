/*
 * Payload-free event that asks for the full recent-search list.
 */
package com.rensafen.mercari.mvvm.explore.event;

public class MoreRecentSearchesEvent {
    public MoreRecentSearchesEvent() {
        // No-Arg
    }
}

/*
 * Carries a tapped saved item through the event bus to its subscribers.
 */
package com.rensafen.mercari.feature.savedsheet.events;

import com.rensafen.mercari.feature.savedsheet.SavedItem;

public class ItemClickEvent {
    public SavedItem item;

    public ItemClickEvent(SavedItem item) {
        this.item = item;
    }
}

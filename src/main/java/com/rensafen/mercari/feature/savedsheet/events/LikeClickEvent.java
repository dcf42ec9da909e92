/*
 * Carries the saved item whose like control was tapped to event-bus subscribers.
 */
package com.rensafen.mercari.feature.savedsheet.events;

import com.rensafen.mercari.feature.savedsheet.SavedItem;

public class LikeClickEvent {
    public SavedItem item;

    public LikeClickEvent(SavedItem item) {
        this.item = item;
    }
}

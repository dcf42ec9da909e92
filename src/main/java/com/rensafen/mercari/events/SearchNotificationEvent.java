/*
 * Wraps one SearchNotificationModel in a public mutable field so it can travel as an event
 * payload.
 */
package com.rensafen.mercari.events;

import com.rensafen.mercari.models.SearchNotificationModel;

public class SearchNotificationEvent {
    public SearchNotificationModel searchNotification;

    public SearchNotificationEvent(SearchNotificationModel searchNotification) {
        this.searchNotification = searchNotification;
    }
}

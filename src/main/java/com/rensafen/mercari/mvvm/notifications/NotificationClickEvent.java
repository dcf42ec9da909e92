/*
 * Carries the tapped notification from the list adapter to subscribers on the event bus.
 */
package com.rensafen.mercari.mvvm.notifications;

public class NotificationClickEvent {

    public NotificationItem item;

    public NotificationClickEvent(NotificationItem item) {
        this.item = item;
    }
}

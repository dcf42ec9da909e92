/*
 * Base for list rows; getViewType tells the adapter which layout to inflate, 0 for headers and 1
 * for items.
 */
package com.rensafen.mercari.mvvm.notifications;

public abstract class NotificationRow {

    public abstract int getViewType();
}

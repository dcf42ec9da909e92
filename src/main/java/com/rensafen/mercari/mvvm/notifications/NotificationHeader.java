/*
 * A list row that shows a count: the adapter formats pluralRes with quantity. Both fields are
 * transient, so Gson skips them.
 */
package com.rensafen.mercari.mvvm.notifications;

public class NotificationHeader extends NotificationRow {

    public transient int pluralRes;
    public transient int quantity;

    public static NotificationHeader of(int pluralRes, int quantity) {
        NotificationHeader header = new NotificationHeader();
        header.pluralRes = pluralRes;
        header.quantity = quantity;
        return header;
    }

    @Override
    public int getViewType() {
        // View type 0 makes the adapter inflate the header layout.
        return 0;
    }
}

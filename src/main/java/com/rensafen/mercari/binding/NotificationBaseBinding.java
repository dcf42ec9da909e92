/*
 * Holds the four views of a notification row, a RoundedImageView thumbnail and title, body and
 * time TextViews, and the NotificationItem that a subclass binds into them.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.notifications.NotificationItem;
import com.rensafen.mercari.ui.RoundedImageView;

public abstract class NotificationBaseBinding extends ViewDataBinding {
    public final RoundedImageView thumb;
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView timeText;

    // variables
    protected NotificationItem item;

    protected NotificationBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , RoundedImageView thumb
            , TextView titleText
            , TextView bodyText
            , TextView timeText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.thumb = thumb;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.timeText = timeText;
    }

    /**
     * NotificationBinding implements this by storing the item, flagging it dirty and scheduling a
     * rebind.
     */
    public abstract void setNotificationItem(NotificationItem NotificationItem);

}

/*
 * Declares the view binding for the notifications action-bar icon. It exposes the badge text and
 * icon views and holds a NotificationBadgeViewModel, which a concrete subclass applies through
 * setModel. The static inflate methods build it from the actionbar_icon_notifications layout, and
 * the shorter one passes the default binding component.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;

import uk.mercariapp.mercari.R;

public abstract class ActionbarIconNotificationsBinding extends ViewDataBinding {
    public final TextView badgeText;
    public final ImageView icon;
    protected NotificationBadgeViewModel notificationModel;

    protected ActionbarIconNotificationsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView badgeText, ImageView icon) {
        super(bindingComponent, root, localFieldCount);
        this.badgeText = badgeText;
        this.icon = icon;
    }

    public static ActionbarIconNotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil picks the concrete binding class for the layout, and attachToRoot decides
     * whether the inflated view is added to root.
     */
    public static ActionbarIconNotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.actionbar_icon_notifications, root, attachToRoot, bindingComponent);
    }

    public abstract void setModel(NotificationBadgeViewModel model);
}

/*
 * Abstract base for the notifications screen binding. It keeps the arrow, the empty-state layout
 * and the RecyclerView as public final fields and holds the model that setModel implementations
 * store.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensafen.mercari.mvvm.notifications.NotificationsViewModel;

public abstract class NotificationsListBinding extends ViewDataBinding {

    public final ImageView arrow;

    public final LinearLayout emptyLayout;

    public final RecyclerView notificationsList;

    protected NotificationsViewModel model;

    protected NotificationsListBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , ImageView arrow, LinearLayout emptyLayout, RecyclerView notificationsList) {
        super(bindingComponent, root, localFieldCount);
        this.arrow = arrow;
        this.emptyLayout = emptyLayout;
        this.notificationsList = notificationsList;
    }

    /**
     * NotificationsBinding implements this by storing the model, marking it dirty and requesting a
     * rebind.
     */
    public abstract void setModel(NotificationsViewModel model);

}

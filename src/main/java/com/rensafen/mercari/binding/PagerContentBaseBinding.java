/*
 * Abstract base for a pager page binding with an icon, a title and a text. It exposes five views
 * as public final fields and holds the three values the abstract setters store for a subclass to
 * bind.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PagerContentBaseBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;

    public final ImageView iconView;

    public final FrameLayout pagerContentLayout;

    public final TextView textView;

    public final TextView titleView;

    /**
     * Read by PagerContentBaseBindingImpl's executeBindings, where each value also decides its
     * view's visibility.
     */
    protected Drawable icon;

    protected String title;
    protected String text;

    /**
     * Views are stored as given; nothing here sets tags or schedules a binding.
     */
    protected PagerContentBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout rootLayout, ImageView iconView, FrameLayout pagerContentLayout
            , TextView textView, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.pagerContentLayout = pagerContentLayout;
        this.textView = textView;
        this.titleView = titleView;
    }

    /**
     * In PagerContentBaseBindingImpl each setter sets its own dirty bit: title 1, icon 2, text 4.
     */
    public abstract void setIcon(Drawable icon);

    public abstract void setTitle(String title);

    public abstract void setText(String text);
}

/*
 * Declares the views of an item cell, a title TextView and a CachedImageView thumbnail, plus the
 * Item and click listener that a subclass reads when binding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.CachedImageView;

public abstract class ItemBaseBinding extends ViewDataBinding {
    public final TextView titleText;
    public final CachedImageView thumb;

    // variables
    protected Item item;
    /**
     * ItemBinding reads this on each rebind; null leaves the root with no click handler.
     */
    protected View.OnClickListener clickListener;

    protected ItemBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , TextView titleText
            , CachedImageView thumb
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.thumb = thumb;
    }
}

/*
 * Holds the root FrameLayout, price TextView and CachedImageView thumbnail of an item thumbnail
 * layout as public final fields assigned once by the constructor; it declares no bound variables.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

public abstract class ThumbnailBaseBinding extends ViewDataBinding {
    public final FrameLayout rootFrame;
    public final TextView priceText;
    public final CachedImageView itemThumb;

    /**
     * The root is passed in and kept as a public field like the two child views.
     */
    protected ThumbnailBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , FrameLayout rootFrame
            , TextView priceText
            , CachedImageView itemThumb
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootFrame = rootFrame;
        this.priceText = priceText;
        this.itemThumb = itemThumb;
    }
}

/*
 * Keeps a layout's FrameLayout container and CachedImageView thumbnail as public final fields, so
 * callers reach them without lookups; no bound variables or setters are declared.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

import com.rensafen.mercari.ui.CachedImageView;

/**
 * The base for bindings with a FrameLayout container and a CachedImageView thumbnail
 */
public abstract class ThumbnailBindingBase extends ViewDataBinding {
    public final FrameLayout container;
    public final CachedImageView thumb;

    /**
     * Both views are fixed at construction and never reassigned.
     */
    protected ThumbnailBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , FrameLayout container, CachedImageView thumb) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.thumb = thumb;
    }
}

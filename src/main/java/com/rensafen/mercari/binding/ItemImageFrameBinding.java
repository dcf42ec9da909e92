/*
 * Exposes a single image view and its frame-layout root as public final fields, with no data value
 * declared and so nothing for a subclass to bind.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class ItemImageFrameBinding extends ViewDataBinding {
  public final FrameLayout rootLayout;
  public final ImageView image;

  protected ItemImageFrameBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, ImageView image, FrameLayout rootLayout) {
    super(bindingComponent, root_, localFieldCount);
    this.image = image;
    this.rootLayout = rootLayout;
  }
}

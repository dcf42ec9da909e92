/*
 * Exposes a big image and two smaller top and bottom images as public final fields; no data value
 * is declared, so nothing here binds content into them.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

public abstract class ItemImagesBinding extends ViewDataBinding {
  public final ImageView bigImage;
  public final ImageView bottomImage;
  public final ImageView topImage;

  protected ItemImagesBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, ImageView bigImage, ImageView bottomImage, ImageView topImage) {
    super(bindingComponent, root_, localFieldCount);
    this.bigImage = bigImage;
    this.bottomImage = bottomImage;
    this.topImage = topImage;
  }
}

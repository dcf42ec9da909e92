/*
 * Declares a photo row's views (a container, a title and a cached image) and two bound variables,
 * title and hidden, that a subclass stores and binds to those views.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

public abstract class ItemPhotoBinding extends ViewDataBinding {
  public final LinearLayout layout;

  public final TextView titleView;

  public final CachedImageView imageView;

  protected String title;

  /**
   * Boxed, so it can be null. The subclass unboxes null as false.
   */
  protected Boolean hidden;

  protected ItemPhotoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, LinearLayout layout,
      TextView titleView, CachedImageView imageView) {
    super(bindingComponent, root, localFieldCount);
    this.layout = layout;
    this.titleView = titleView;
    this.imageView = imageView;
  }

  public abstract void setTitle(String title);

  public abstract void setHidden(Boolean hidden);
}

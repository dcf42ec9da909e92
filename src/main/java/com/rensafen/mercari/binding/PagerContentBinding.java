/*
 * Holds a pager page's root layout, image, content frame and subtitle for code to fill in
 * directly. It declares no bound variables.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PagerContentBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  public final ImageView image;

  public final FrameLayout contentLayout;

  public final TextView subTitle;

  /**
   * localFieldCount goes straight to the base class. Subclasses here pass 0 because nothing is
   * observed.
   */
  protected PagerContentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      LinearLayout rootLayout, ImageView image, FrameLayout contentLayout,
      TextView subTitle) {
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.image = image;
    this.contentLayout = contentLayout;
    this.subTitle = subTitle;
  }
}

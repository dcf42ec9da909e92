/*
 * Exposes a category row's image, name and linear root as public final fields for callers to use
 * directly; no data value is declared, so there is no setter and nothing is bound to these views.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class CategoryItemBinding extends ViewDataBinding {
  public final ImageView categoryImage;
  public final TextView categoryName;
  public final LinearLayout rootLayout;

  protected CategoryItemBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, ImageView categoryImage, LinearLayout rootLayout, TextView categoryName) {
    super(bindingComponent, root_, localFieldCount);
    this.categoryImage = categoryImage;
    this.rootLayout = rootLayout;
    this.categoryName = categoryName;
  }
}

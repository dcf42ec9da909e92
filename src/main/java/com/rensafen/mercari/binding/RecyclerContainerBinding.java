/*
 * Base binding that exposes a root LinearLayout and a RecyclerView for a list container. Both are
 * set once by the constructor, and subclasses such as RelatedItemsBinding supply them.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RecyclerContainerBinding extends ViewDataBinding {

  public final LinearLayout rootLayout;

  public final RecyclerView relatedItemsView;

  protected RecyclerContainerBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, RecyclerView relatedItemsView) {
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.relatedItemsView = relatedItemsView;
  }
}

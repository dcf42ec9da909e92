/*
 * Declares a condition row's name and sub-title views and the ItemCondition that fills them; a
 * subclass supplies the views and implements setCondition to store the value and refresh the row.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.ItemCondition;

public abstract class ItemConditionBinding extends ViewDataBinding {
  protected ItemCondition condition;
  public final TextView subTitleView;
  public final TextView nameView;

  protected ItemConditionBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, TextView subTitleView, TextView nameView) {
    super(bindingComponent, root_, localFieldCount);
    this.subTitleView = subTitleView;
    this.nameView = nameView;
  }

  public abstract void setCondition(ItemCondition condition);
}

/*
 * Declares a paid-by row's sub-title and name views and the LookupItem to show in them; a subclass
 * fills in the views and implements setPaidBy to store the item and refresh the row.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.LookupItem;

public abstract class ExhibitPaidByBinding extends ViewDataBinding {
  protected LookupItem paidBy;
  public final TextView subTitleView;
  public final TextView nameView;

  protected ExhibitPaidByBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, TextView subTitleView, TextView nameView) {
    super(bindingComponent, root_, localFieldCount);
    this.subTitleView = subTitleView;
    this.nameView = nameView;
  }

  public abstract void setPaidBy(LookupItem paidBy);
}

/*
 * Declares the single text view of a shipping-duration row and the ItemShippingDuration it shows;
 * a subclass implements setShippingDuration to store the value and refresh the text.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.ItemShippingDuration;

public abstract class ItemShippingDurationBinding extends ViewDataBinding {
  protected ItemShippingDuration shippingDuration;
  public final TextView durationView;

  protected ItemShippingDurationBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, TextView durationView) {
    super(bindingComponent, root_, localFieldCount);
    this.durationView = durationView;
  }

  public abstract void setShippingDuration(ItemShippingDuration shippingDuration);
}

package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the row telling that an offer of the user was declined.
 */
public abstract class MeOfferDeclinedRowBinding extends ViewDataBinding {

	public final TextView message;

	protected MeOfferDeclinedRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView message) {
		super(bindingComponent, root, localFieldCount);
		this.message = message;
	}
}

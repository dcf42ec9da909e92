package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the row telling that an offer of the user was accepted.
 */
public abstract class MeOfferAcceptedRowBinding extends ViewDataBinding {

	public final TextView message;

	protected MeOfferAcceptedRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView message) {
		super(bindingComponent, root, localFieldCount);
		this.message = message;
	}
}

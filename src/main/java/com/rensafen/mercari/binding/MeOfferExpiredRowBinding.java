package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the row telling that an offer of the user expired: the root text view itself.
 */
public abstract class MeOfferExpiredRowBinding extends ViewDataBinding {

	public final TextView expiredText;

	protected MeOfferExpiredRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView expiredText) {
		super(bindingComponent, root, localFieldCount);
		this.expiredText = expiredText;
	}
}

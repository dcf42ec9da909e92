/*
 * Abstract binding base that holds an offer row's title, body and expiry views as public final
 * fields, each set once from the constructor.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for an offer the user made: title, body and expiry texts.
 */
public abstract class MeOfferRowBinding extends ViewDataBinding {

	public final TextView title;

	public final TextView body;

	public final TextView expiry;

	/**
	 * All three parameters share the TextView type, so a subclass that passes them out of order
	 * still compiles but swaps the fields.
	 */
	protected MeOfferRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView title,
	                      TextView body,
	                      TextView expiry) {
		super(bindingComponent, root, localFieldCount);
		this.title = title;
		this.body = body;
		this.expiry = expiry;
	}
}

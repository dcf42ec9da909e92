package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for a row that shows a single status text view.
 */
public abstract class AbstractStatusBinding extends ViewDataBinding {

	/**
	 * Set once by the subclass constructor and read by its executeBindings() pass.
	 */
	public final TextView statusText;

	protected AbstractStatusBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                int localFieldCount, TextView statusText) {
		super(bindingComponent, root, localFieldCount);

		this.statusText = statusText;
	}
}

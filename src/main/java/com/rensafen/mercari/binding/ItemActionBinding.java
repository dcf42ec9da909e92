package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the buyer guarantee section of the item detail screen: a text that links to the guide.
 */
public abstract class ItemActionBinding extends ViewDataBinding {

	public final TextView linkButton;

	protected ItemActionBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView linkButton) {
		super(bindingComponent, root, localFieldCount);
		this.linkButton = linkButton;
	}
}

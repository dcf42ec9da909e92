package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for a row of the listing form (parts_exhibit_item), included several times in activity_exhibit: a label and the chosen value.
 */
public abstract class IncludedLayoutBinding extends ViewDataBinding {

	public final TextView content;

	public final TextView value;

	protected IncludedLayoutBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView content,
	                      TextView value) {
		super(bindingComponent, root, localFieldCount);
		this.content = content;
		this.value = value;
	}
}

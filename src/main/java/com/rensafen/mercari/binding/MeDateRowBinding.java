package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base for the date row on the own side of a chat.
 */
public abstract class MeDateRowBinding extends ViewDataBinding {

	public final TextView date;

	protected MeDateRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      TextView date) {
		super(bindingComponent, root, localFieldCount);
		this.date = date;
	}
}

/*
 * Base binding for a layout with one date TextView. The constructor passes the component, root and
 * local field count to ViewDataBinding and keeps the view.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractDateBinding extends ViewDataBinding {

	public final TextView date;

	protected AbstractDateBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                              int localFieldCount, TextView date) {
		super(bindingComponent, root, localFieldCount);

		this.date = date;
	}
}

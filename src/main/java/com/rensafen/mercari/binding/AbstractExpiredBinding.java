/*
 * Base binding for a layout whose one exposed view is the expired-state TextView. The subclass
 * maps the view and passes it here, where it is kept as a final field.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractExpiredBinding extends ViewDataBinding {

	public final TextView expiredText;

	protected AbstractExpiredBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                 int localFieldCount, TextView expiredText) {
		super(bindingComponent, root, localFieldCount);

		this.expiredText = expiredText;
	}
}

/*
 * Base binding for the seller message row, keeping a container, an avatar icon, a message TextView
 * and a spacer as public final fields. The constructor passes its first three arguments to
 * ViewDataBinding and stores the four views handed over by the subclass.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.RoundedImageView;

public abstract class AbstractSellerBinding extends ViewDataBinding {

	public final LinearLayout container;
	public final RoundedImageView icon;
	public final TextView message;
	public final Space spacer;

	protected AbstractSellerBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                int localFieldCount, LinearLayout container,
	                                RoundedImageView icon, TextView message, Space spacer) {
		super(bindingComponent, root, localFieldCount);

		this.container = container;
		this.icon = icon;
		this.message = message;
		this.spacer = spacer;
	}
}

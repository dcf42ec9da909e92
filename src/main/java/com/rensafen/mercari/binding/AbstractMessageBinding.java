/*
 * Base binding exposing a single emoji-capable message text view. Concrete subclasses find the
 * view in their own root layout and hand it to this constructor, which passes the other arguments
 * to ViewDataBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.View;

public abstract class AbstractMessageBinding extends ViewDataBinding {

	public final EmojiAppCompatTextView message;

	protected AbstractMessageBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                 int localFieldCount, EmojiAppCompatTextView message) {
		super(bindingComponent, root, localFieldCount);

		this.message = message;
	}
}

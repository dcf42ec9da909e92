package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.View;

/**
 * Base for an own message row with an arrow: one emoji-capable message text.
 */
public abstract class MeWithArrowRowBinding extends ViewDataBinding {

	public final EmojiAppCompatTextView message;

	protected MeWithArrowRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      EmojiAppCompatTextView message) {
		super(bindingComponent, root, localFieldCount);
		this.message = message;
	}
}

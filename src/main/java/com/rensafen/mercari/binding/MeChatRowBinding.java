/*
 * Abstract binding base that exposes a chat row's emoji-capable message view as a public final
 * field, set once by the constructor from whatever view a subclass maps.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.View;

/**
 * Base for an own message row: one emoji-capable message text.
 */
public abstract class MeChatRowBinding extends ViewDataBinding {

	public final EmojiAppCompatTextView message;

	protected MeChatRowBinding(DataBindingComponent bindingComponent, View root,
	                      int localFieldCount,
	                      EmojiAppCompatTextView message) {
		super(bindingComponent, root, localFieldCount);
		this.message = message;
	}
}

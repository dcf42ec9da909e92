/*
 * Base binding for a row with an avatar image and two emoji-capable text views. It only stores the
 * views its subclass passes in. Which layout view each field refers to is fixed by the subclass
 * constructor's index casts, not here.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.View;

import com.rensafen.mercari.ui.RoundedImageView;

public abstract class AbstractNameBinding extends ViewDataBinding {

	public final RoundedImageView avatar;
	public final EmojiAppCompatTextView name;
	public final EmojiAppCompatTextView message;

	protected AbstractNameBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                              int localFieldCount, RoundedImageView avatar,
	                              EmojiAppCompatTextView name, EmojiAppCompatTextView message) {
		super(bindingComponent, root, localFieldCount);

		this.avatar = avatar;
		this.name = name;
		this.message = message;
	}
}

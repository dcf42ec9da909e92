/*
 * Binds a LinearLayout root holding one emoji-capable text view found by R.id.message, with no
 * variables or expressions. Construction maps the views, passes the text view to MeChatRowBinding,
 * tags the root and queues a bind pass that only resets the dirty flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import uk.mercariapp.mercari.R;

/**
 * Binds row_chat_me: a LinearLayout holding the message text at index 1; nothing is bound into it.
 */
public class RowChatMeBinding extends MeChatRowBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.message, 1);
	}
	// views
	private final LinearLayout rootLayout;

	private long mDirtyFlags = -1L;

	public RowChatMeBinding(DataBindingComponent bindingComponent, View root) {
		// Two slots: 0 is the root and 1 is the message view mapped in the static block.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}

	private RowChatMeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// These casts throw ClassCastException if the inflated message view or root has a
		// different class.
		super(bindingComponent, root, 0, (EmojiAppCompatTextView) bindings[1]);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Returns false for every variable id, so no value can be bound through the generic
		// setter.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}

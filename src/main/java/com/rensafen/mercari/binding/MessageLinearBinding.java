package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.R;

/**
 * Binds a LinearLayout row whose one child view, the message text at index 1, is never written to
 * after construction.
 */
public class MessageLinearBinding extends MeWithArrowRowBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.message, 1);
	}
	// views
	private final LinearLayout rootLayout;

	/**
	 * All bits stay set until the constructor's invalidateAll() call narrows them to 0x1, so a new binding
	 * always starts out dirty.
	 */
	private long mDirtyFlags = -1L;

	public MessageLinearBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// The count of 2 sizes the array for the root at index 0 and the message view at index 1.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}

	private MessageLinearBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                             Object[] bindings) {
		super(bindingComponent, root, 0, (EmojiAppCompatTextView)bindings[1]);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// invalidateAll() runs last so every final view field is assigned before the flags are marked dirty.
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
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	@Override
	protected boolean onFieldChange(int fieldIndex, Object object, int fieldId) {
		return false;
	}
}

/*
 * Binds a layout whose root is itself the expired-offer text view, so there are no id-mapped views
 * and no variables or expressions. The root goes to MeOfferExpiredRowBinding as expiredText, and
 * each bind pass only clears the dirty flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

/**
 * Binds row_chat_me_offer_expired, whose root is the text view, so there is only index 0.
 */
public class RowChatMeOfferExpiredBinding extends MeOfferExpiredRowBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;

	private long mDirtyFlags = -1L;

	public RowChatMeOfferExpiredBinding(DataBindingComponent bindingComponent, View root) {
		// A single slot, index 0, which is the root. The null id map means no other view is looked
		// up.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
	}

	private RowChatMeOfferExpiredBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (TextView) bindings[0]);
		// The root and expiredText are the same view, so its tag is cleared once here before
		// setRootTag tags it.
		expiredText.setTag(null);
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

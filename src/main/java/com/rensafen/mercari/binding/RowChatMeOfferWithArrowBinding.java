/*
 * Binds a LinearLayout root holding three text views found by id, with no variables or
 * expressions. The title, body and expiry views are passed to MeOfferRowBinding in that order, the
 * root is tagged, and each bind pass only clears the dirty flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * Binds row_chat_me_offer_with_arrow: a LinearLayout holding title (1), body (2) and expiry (3).
 */
public class RowChatMeOfferWithArrowBinding extends MeOfferRowBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.body, 2);
		// Slots 1 to 3 hold title, body and expiry, and the private constructor passes them to the
		// base in this same order.
		sViewsWithIds.put(R.id.expiry, 3);
	}
	// views
	private final LinearLayout rootLayout;

	private long mDirtyFlags = -1L;

	public RowChatMeOfferWithArrowBinding(DataBindingComponent bindingComponent, View root) {
		// Four slots: the root at 0 plus the three id-mapped views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	private RowChatMeOfferWithArrowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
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
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No views are written, so clearing the flag is the whole pass.
			mDirtyFlags = 0;
		}
	}
}

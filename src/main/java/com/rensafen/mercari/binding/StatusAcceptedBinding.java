package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.adapters.DrawableUtils;

import uk.mercariapp.mercari.R;

/**
 * Binds an accepted-offer status row and puts a start drawable on its text on each dirty pass.
 */
public class StatusAcceptedBinding extends AbstractStatusBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Null because no child view is looked up by id, yet index 1 must still hold the TextView.
	 */
	private static final SparseIntArray sViewsWithIds = null;
	// views
	private final RelativeLayout rootLayout;

	/**
	 * Starts with all bits set, and the constructor's invalidateAll() then narrows this to 0x1.
	 */
	private long mDirtyFlags = -1L;

	public StatusAcceptedBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 2, sIncludes, sViewsWithIds));
	}

	private StatusAcceptedBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                              Object[] bindings) {
		super(bindingComponent, root, 0, (TextView)bindings[1]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		// Both the root and the status text have their tags cleared before setRootTag(root) runs.
		statusText.setTag(null);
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
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// Only bit 0x1 exists, so the drawable is set solely on passes that follow invalidateAll().
		if ((dirtyFlags & 0x1L) != 0) {
			DrawableUtils.setStartDrawable(this.statusText, R.drawable.ic_offer_accepted_tick);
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

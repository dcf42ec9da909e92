/*
 * Binds a LinearLayout root and two text views found by id, with no variables or expressions. The
 * constructor hands the two views to IncludedLayoutBinding and queues a rebind whose only effect
 * is clearing the dirty flag.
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
 * Binds parts_exhibit_item: a LinearLayout holding the label (1) and the value (2); the form fills them by hand.
 */
public class PartsExhibitItemBinding extends IncludedLayoutBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Slot 1 is R.id.content and slot 2 is R.id.value, and the private constructor reads the views
	 * back at those indices.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.content, 1);
		sViewsWithIds.put(R.id.value, 2);
	}
	// views
	private final LinearLayout rootLayout;

	private long mDirtyFlags = -1L;

	public PartsExhibitItemBinding(DataBindingComponent bindingComponent, View root) {
		// Three slots: index 0 for the root plus the two id-mapped views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private PartsExhibitItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// Sets the flag to 1, so hasPendingBindings returns true until the queued executeBindings
		// clears it to 0.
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

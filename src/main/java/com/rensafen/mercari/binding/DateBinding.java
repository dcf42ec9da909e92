/*
 * Binding for a layout whose only mapped views are the root RelativeLayout and the date TextView.
 * No variable or data reaches it: setVariable rejects every id, and executeBindings just clears
 * the dirty bits. Callers must therefore set the date text through the date field.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class DateBinding extends AbstractDateBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.date, 1);
	}
	// views
	private final RelativeLayout rootLayout;

	/**
	 * Starts with all bits set, and the constructor's invalidateAll() then narrows this to 0x1.
	 */
	private long mDirtyFlags = -1L;

	public DateBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// The count 2 sizes the mapped array: index 0 is the root layout and index 1 is the date
		// view listed in sViewsWithIds.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}

	private DateBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (TextView) bindings[1]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// invalidateAll() runs last so both view fields exist before the flags are marked dirty.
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

package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * Binds a RelativeLayout row whose one child view is the date text at index 1; nothing is bound
 * into it.
 */
public class DateBinding extends AbstractDateBinding {

	private static final ViewDataBinding.b_2 sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.date, 1);
	}
	// views
	private final RelativeLayout rootLayout;

	/**
	 * Starts with all bits set, and the constructor's c() then narrows this to 0x1.
	 */
	private long mDirtyFlags = -1L;

	public DateBinding(android.databinding.e bindingComponent, View root) {
		// The count of 2 covers the root at index 0 and the date view at index 1.
		this(bindingComponent, root, a(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}

	private DateBinding(android.databinding.e bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0, (TextView) bindings[1]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		a(root);
		// c() runs last so both view fields exist before the flags are marked dirty.
		c();
	}

	@Override
	public void c() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		f();
	}

	@Override
	public boolean d() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void b() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean a(int fieldIndex, Object object, int fieldId) {
		return false;
	}
}

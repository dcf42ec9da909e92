/*
 * Binding whose layout is a single TextView that is also the root. Its one job is to give that
 * view the expired-cross start drawable. Construction calls invalidateAll, which sets dirty bit
 * 0x1, and the next executeBindings applies the drawable through DrawableUtils and clears the bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.adapters.DrawableUtils;

import uk.mercariapp.mercari.R;

public class ExpiredTextBinding extends AbstractExpiredBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;

	private long mDirtyFlags = -1L;

	public ExpiredTextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// With a null id map and a count of 1, the mapped array holds only the root, which the
		// constructor casts to the TextView.
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 1, sIncludes, sViewsWithIds));
	}

	private ExpiredTextBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                           Object[] bindings) {
		super(bindingComponent, root, 0, (TextView)bindings[0]);
		expiredText.setTag(null);
		// Clearing the view's tag before setRootTag(root) matters here because that view is the
		// root, so the tag setRootTag stores is not wiped afterwards.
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
		// Only invalidateAll sets 0x1, so the drawable is reapplied on each pass that follows it
		// and on no other pass.
		if ((dirtyFlags & 0x1L) != 0) {
			DrawableUtils.setStartDrawable(this.expiredText, R.drawable.ic_offer_expired_cross);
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

/*
 * Binding for the seller message row in a RelativeLayout root. Like the expired-text binding, it
 * binds no data. Construction calls invalidateAll, and the pass that follows clears bit 0x1 and
 * gives the message view the expired-cross start drawable through DrawableUtils.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.adapters.DrawableUtils;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class SellerBinding extends AbstractSellerBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// Slot 1 is absent from this map. It holds the message view, whose tag the constructor
		// clears along with the root's.
		sViewsWithIds.put(R.id.space, 2);
		sViewsWithIds.put(com.facebook.R.id.icon, 3);
		sViewsWithIds.put(R.id.bubble, 4);
	}
	// views
	private final RelativeLayout rootLayout;

	private long mDirtyFlags = -1L;

	public SellerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 5, sIncludes, sViewsWithIds));
	}

	private SellerBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                      Object[] bindings) {
		super(bindingComponent, root, 0, (LinearLayout)bindings[4],
				(RoundedImageView)bindings[3], (TextView)bindings[1],
				(Space)bindings[2]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		// Clearing both tags happens before setRootTag(root). If the root layout is the root view,
		// the tag setRootTag stores is therefore not wiped afterwards.
		this.message.setTag(null);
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
		// Only invalidateAll sets 0x1, so the drawable is applied after construction and after
		// each later invalidateAll, never in response to data.
		if ((dirtyFlags & 0x1L) != 0) {
			DrawableUtils.setStartDrawable(this.message, R.drawable.ic_offer_expired_cross);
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

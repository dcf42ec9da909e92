package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.adapters.DrawableUtils;

import uk.mercariapp.mercari.R;

/**
 * The text view itself is the root here, so there is no separate layout field and only one view
 * index.
 */
public class ExpiredTextBinding extends AbstractExpiredBinding {

	private static final ViewDataBinding.b_2 sIncludes = null;
	/**
	 * Null because no child is looked up by id; index 0 is the root.
	 */
	private static final SparseIntArray sViewsWithIds = null;

	private long mDirtyFlags = -1L;

	public ExpiredTextBinding(android.databinding.e bindingComponent, View root) {
		// The count is 1 because the root is the only view.
		this(bindingComponent, root, a(bindingComponent,
				root, 1, sIncludes, sViewsWithIds));
	}

	private ExpiredTextBinding(android.databinding.e bindingComponent, View root,
	                           Object[] bindings) {
		super(bindingComponent, root, 0, (TextView)bindings[0]);
		// The root's tag is cleared through expiredText, since both refer to the same view.
		expiredText.setTag(null);
		a(root);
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
		if ((dirtyFlags & 0x1L) != 0) {
			DrawableUtils.setStartDrawable(this.expiredText, R.drawable.ic_offer_expired_cross);
		}
	}

	@Override
	protected boolean a(int fieldIndex, Object object, int fieldId) {
		return false;
	}
}

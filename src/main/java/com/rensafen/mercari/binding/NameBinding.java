/*
 * Binding for a RelativeLayout row holding an avatar and two emoji text views. It binds no data:
 * setVariable refuses every id, onFieldChange reports no change, and executeBindings only clears
 * the dirty bits. Callers fill the views themselves through the base-class fields.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class NameBinding extends AbstractNameBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		// The name id comes from the app's R class, and the icon and message ids come from
		// com.facebook.R. Each id maps to the slot the constructor casts from.
		sViewsWithIds.put(R.id.name, 1);
		sViewsWithIds.put(com.facebook.R.id.icon, 2);
		sViewsWithIds.put(com.facebook.R.id.message, 3);
	}
	// views
	private final RelativeLayout rootLayout;

	private long mDirtyFlags = -1L;

	public NameBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// Four slots: the root layout at index 0 and the three ids above at 1 to 3.
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 4, sIncludes, sViewsWithIds));
	}

	private NameBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                    Object[] bindings) {
		super(bindingComponent, root, 0, (RoundedImageView)bindings[2],
				(EmojiAppCompatTextView)bindings[3], (EmojiAppCompatTextView)bindings[1]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// invalidateAll() runs last so all view fields are assigned before the flags are marked dirty.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// invalidateAll only marks the binding dirty. With nothing to bind, the pass it
			// requests simply clears the bit.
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

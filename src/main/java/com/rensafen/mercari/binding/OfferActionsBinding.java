/*
 * Binding for the offer-actions row: two buttons, a status icon, an avatar, title and body texts,
 * containers and a spacer inside a RelativeLayout root. It binds no data, and every member besides
 * the constructor only manages the single dirty bit set by invalidateAll. The row's content and
 * click handling are set by callers through the base-class fields.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.VectorDrawablesButton;

import uk.mercariapp.mercari.R;

public class OfferActionsBinding extends AbstractOfferActionsBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		// Each layout id is tied to one slot of the array that mapBindings returns, and the
		// constructor's casts read those same slots. An id and its cast must change together, or a
		// ClassCastException is thrown at construction.
		sViewsWithIds.put(R.id.space, 1);
		sViewsWithIds.put(com.facebook.R.id.icon, 2);
		sViewsWithIds.put(R.id.bubble, 3);
		sViewsWithIds.put(R.id.message_title, 4);
		sViewsWithIds.put(R.id.message_body, 5);
		sViewsWithIds.put(R.id.offer_actions, 6);
		sViewsWithIds.put(R.id.helpCentre, 7);
		sViewsWithIds.put(R.id.decline_offer, 8);
		sViewsWithIds.put(R.id.accept_offer, 9);
	}
	// views
	private final RelativeLayout rootLayout;

	private long mDirtyFlags = -1L;

	public OfferActionsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// Ten slots: the root at index 0 and the nine ids above at 1 to 9.
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 10, sIncludes, sViewsWithIds));
	}

	private OfferActionsBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                            Object[] bindings) {
		super(bindingComponent, root, 0, (VectorDrawablesButton)bindings[9],
				(LinearLayout)bindings[3], (VectorDrawablesButton)bindings[8],
				(ImageView)bindings[7], (RoundedImageView)bindings[2],
				(EmojiAppCompatTextView)bindings[5], (EmojiAppCompatTextView)bindings[4],
				(LinearLayout)bindings[6], (Space)bindings[1]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// invalidateAll() runs last so all nine view fields exist before the flags are marked dirty.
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
		// Snapshotting and zeroing under the lock is the whole pass, so hasPendingBindings reports
		// false afterwards.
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

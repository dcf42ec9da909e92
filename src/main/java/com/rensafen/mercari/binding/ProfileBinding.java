/*
 * Binding for the profile header inside a RelativeLayout root: avatar, welcome text, rating
 * widgets, new-seller label, a verification area with three badges, and last-seen text. It carries
 * no data of its own: setVariable rejects every id, and executeBindings only clears the dirty bit
 * that invalidateAll sets. Callers fill the views through the base-class fields.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.R;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.compoundview.VerificationBadgeView;

public class ProfileBinding extends AbstractProfileBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// R here is the imported com.facebook.R, so spacer and icon resolve there, while the other
		// twelve ids are spelled out against the app's R class. Slots 1 to 14 follow the order
		// listed.
		sViewsWithIds.put(R.id.spacer, 1);
		sViewsWithIds.put(R.id.icon, 2);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.welcome_message, 3);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.rating_container, 4);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.star_rating_area, 5);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.star_rating, 6);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.rating_score, 7);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.new_seller, 8);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.verified_area, 9);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.verification_text, 10);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.emailVerifyBadge, 11);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.facebookVerifyBadge, 12);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.phoneVerifyBadge, 13);
		sViewsWithIds.put(uk.mercariapp.mercari.R.id.lastSeen, 14);
	}
	// views
	private final RelativeLayout rootLayout;

	private long mDirtyFlags = -1L;

	public ProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// Fifteen slots: the root layout at 0 and the fourteen mapped views at 1 to 14, each cast
		// in the constructor.
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 15, sIncludes, sViewsWithIds));
	}

	private ProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                       Object[] bindings) {
		// Arguments follow the base constructor's parameter order, not the slot order. Check each
		// index against that list whenever either side changes.
		super(bindingComponent, root, 0, (VerificationBadgeView)bindings[11],
				(VerificationBadgeView)bindings[12], (RoundedImageView)bindings[2],
				(TextView)bindings[14], (TextView)bindings[8],
				(VerificationBadgeView)bindings[13], (FrameLayout)bindings[4],
				(TextView)bindings[7], (Space)bindings[1], (LinearLayout)bindings[6],
				(LinearLayout)bindings[5], (TextView)bindings[10],
				(LinearLayout)bindings[9], (TextView)bindings[3]);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		// invalidateAll() runs last so all fourteen view fields exist before the flags are marked dirty.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Setting 0x1 makes hasPendingBindings true until the rebind that requestRebind
			// schedules clears it again.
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

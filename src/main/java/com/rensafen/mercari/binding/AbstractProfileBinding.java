/*
 * Base binding for the profile header, exposing its avatar, welcome and last-seen texts, rating
 * widgets, new-seller label and three verification badges as public final fields. Nothing here
 * reacts to data. The constructor passes the component, root and local field count up to
 * ViewDataBinding and stores the fourteen views, leaving the subclass to pick each view out of its
 * mapped array.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.compoundview.VerificationBadgeView;

public abstract class AbstractProfileBinding extends ViewDataBinding {

	/**
	 * Each of the three VerificationBadgeView fields is a separate view, filled from its own slot
	 * of the subclass's mapped array.
	 */
	public final VerificationBadgeView emailVerifyBadge;
	public final VerificationBadgeView facebookVerifyBadge;
	public final RoundedImageView icon;
	public final TextView lastSeen;
	public final TextView newSeller;
	public final VerificationBadgeView phoneVerifyBadge;
	public final FrameLayout ratingContainer;
	public final TextView ratingScore;
	public final Space spacer;
	public final LinearLayout starRatingArea;
	public final LinearLayout starRating;
	public final TextView verificationText;
	public final LinearLayout verifiedArea;
	public final TextView welcomeMessage;

	/**
	 * The parameter order here differs from the subclass's index order, so match each argument by
	 * position against this list when editing either side. A swap of two arguments of the same
	 * type compiles without error.
	 */
	protected AbstractProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                 int localFieldCount,
	                                 VerificationBadgeView emailVerifyBadge,
	                                 VerificationBadgeView facebookVerifyBadge,
	                                 RoundedImageView icon, TextView lastSeen, TextView newSeller,
	                                 VerificationBadgeView phoneVerifyBadge,
	                                 FrameLayout ratingContainer, TextView ratingScore,
	                                 Space spacer, LinearLayout starRatingArea,
	                                 LinearLayout starRating, TextView verificationText,
	                                 LinearLayout verifiedArea, TextView welcomeMessage) {
		super(bindingComponent, root, localFieldCount);

		this.emailVerifyBadge = emailVerifyBadge;
		this.facebookVerifyBadge = facebookVerifyBadge;
		this.icon = icon;
		this.lastSeen = lastSeen;
		this.newSeller = newSeller;
		this.phoneVerifyBadge = phoneVerifyBadge;
		this.ratingContainer = ratingContainer;
		this.ratingScore = ratingScore;
		this.spacer = spacer;
		this.starRatingArea = starRatingArea;
		this.starRating = starRating;
		this.verificationText = verificationText;
		this.verifiedArea = verifiedArea;
		this.welcomeMessage = welcomeMessage;
	}
}

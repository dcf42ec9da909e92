/*
 * Defines the profile header's views as public finals assigned once in the constructor, plus the
 * ProfileViewModel slot that the concrete binding reads when it binds. The static inflate
 * overloads build the binding from the header_profile layout through DataBindingUtil, so callers
 * get the concrete subclass typed as this base. Callers then pass a view model through
 * setViewModel, which schedules the binding rather than updating views directly.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.profile.ProfileViewModel;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

/**
 * The view references are final, so they cannot change after mapping; in ProfileHeaderBinding only
 * the follow button gets binding expressions, and the rest are exposed for other code to fill.
 */
public abstract class ProfileHeaderBaseBinding extends ViewDataBinding {
    public final ImageView emailVerifiedBadge;
    public final TextView emptyView;
    public final ImageView facebookVerifiedBadge;
    public final LinearLayout followLayout;
    public final TextView followerCountText;
    public final LinearLayout followerArea;
    public final TextView followerLabel;
    public final TextView followingCountText;
    public final LinearLayout followingArea;
    public final TextView followingLabel;
    public final RelativeLayout rootLayout;
    public final RoundedImageView profileImage;
    public final ImageView smsVerifiedBadge;
    public final TextView editProfileButton;
    public final TextView followButton;
    public final ImageView officialBadge;
    public final LinearLayout starRatingView;
    public final LinearLayout starRatingArea;
    public final TextView introductionText;
    public final TextView nameText;
    public final TextView ratingCountText;
    public final LinearLayout verificationBadges;
    /**
     * Protected so the subclass can read it during binding; it stays null until setViewModel is
     * called, and ProfileHeaderBinding then treats it as not following with the follow button
     * hidden.
     */
    protected ProfileViewModel viewModel;

    /**
     * Each view argument is stored unchanged; _localFieldCount tells ViewDataBinding how many
     * observable slots the subclass registers, which is 2 for ProfileHeaderBinding.
     */
    protected ProfileHeaderBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView emailVerifiedBadge
            , TextView emptyView
            , ImageView facebookVerifiedBadge
            , LinearLayout followLayout
            , TextView followerCountText
            , LinearLayout followerArea
            , TextView followerLabel
            , TextView followingCountText
            , LinearLayout followingArea
            , TextView followingLabel
            , RelativeLayout rootLayout
            , RoundedImageView profileImage
            , ImageView smsVerifiedBadge
            , TextView editProfileButton
            , TextView followButton
            , ImageView officialBadge
            , LinearLayout starRatingView
            , LinearLayout starRatingArea
            , TextView introductionText
            , TextView nameText
            , TextView ratingCountText
            , LinearLayout verificationBadges
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailVerifiedBadge = emailVerifiedBadge;
        this.emptyView = emptyView;
        this.facebookVerifiedBadge = facebookVerifiedBadge;
        this.followLayout = followLayout;
        this.followerCountText = followerCountText;
        this.followerArea = followerArea;
        this.followerLabel = followerLabel;
        this.followingCountText = followingCountText;
        this.followingArea = followingArea;
        this.followingLabel = followingLabel;
        this.rootLayout = rootLayout;
        this.profileImage = profileImage;
        this.smsVerifiedBadge = smsVerifiedBadge;
        this.editProfileButton = editProfileButton;
        this.followButton = followButton;
        this.officialBadge = officialBadge;
        this.starRatingView = starRatingView;
        this.starRatingArea = starRatingArea;
        this.introductionText = introductionText;
        this.nameText = nameText;
        this.ratingCountText = ratingCountText;
        this.verificationBadges = verificationBadges;
    }

    /**
     * Delegates to the four-argument overload with DataBindingUtil's default component;
     * attachToRoot follows LayoutInflater, so when true the inflated view is added to root.
     */
    public static ProfileHeaderBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileHeaderBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding class mapped to R.layout.header_profile; the result is
        // typed as this abstract class, so the view model is reached through the abstract setter
        // below.
        return DataBindingUtil.inflate(inflater, R.layout.header_profile, root, attachToRoot,
                bindingComponent);
    }

    /**
     * ProfileHeaderBinding's implementation stores the model, marks it dirty and schedules a
     * rebind instead of writing views at once.
     */
    public abstract void setViewModel(ProfileViewModel viewModel);
}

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
 * Exposes the profile header views as public finals. The concrete binding chooses which mapped
 * view fills each field.
 */
public abstract class ProfileHeaderBaseBinding extends ViewDataBinding {
    public final ImageView emailVerifiedBadge;
    public final TextView emptyText;
    public final ImageView facebookVerifiedBadge;
    public final LinearLayout followLayout;
    public final TextView followerCount;
    public final LinearLayout followerLayout;
    public final TextView followerLabel;
    public final TextView followingCount;
    public final LinearLayout followingLayout;
    public final TextView followingLabel;
    public final RelativeLayout rootLayout;
    public final RoundedImageView thumbnailImage;
    public final ImageView phoneVerifiedBadge;
    public final TextView profileEditButton;
    public final TextView followButton;
    public final ImageView officialBadge;
    public final LinearLayout starRatingLayout;
    public final LinearLayout starRatingArea;
    public final TextView introductionText;
    public final TextView nameText;
    public final TextView totalTransactionText;
    public final LinearLayout verifiedBadgesLayout;
    /**
     * Stored by the concrete binding's setViewModel.
     */
    protected ProfileViewModel viewModel;

    protected ProfileHeaderBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView emailVerifiedBadge
            , TextView emptyText
            , ImageView facebookVerifiedBadge
            , LinearLayout followLayout
            , TextView followerCount
            , LinearLayout followerLayout
            , TextView followerLabel
            , TextView followingCount
            , LinearLayout followingLayout
            , TextView followingLabel
            , RelativeLayout rootLayout
            , RoundedImageView thumbnailImage
            , ImageView phoneVerifiedBadge
            , TextView profileEditButton
            , TextView followButton
            , ImageView officialBadge
            , LinearLayout starRatingLayout
            , LinearLayout starRatingArea
            , TextView introductionText
            , TextView nameText
            , TextView totalTransactionText
            , LinearLayout verifiedBadgesLayout
    ) {
        // _localFieldCount sizes the observable slots the subclass may register.
        super(_bindingComponent, _root, _localFieldCount);
        this.emailVerifiedBadge = emailVerifiedBadge;
        this.emptyText = emptyText;
        this.facebookVerifiedBadge = facebookVerifiedBadge;
        this.followLayout = followLayout;
        this.followerCount = followerCount;
        this.followerLayout = followerLayout;
        this.followerLabel = followerLabel;
        this.followingCount = followingCount;
        this.followingLayout = followingLayout;
        this.followingLabel = followingLabel;
        this.rootLayout = rootLayout;
        this.thumbnailImage = thumbnailImage;
        this.phoneVerifiedBadge = phoneVerifiedBadge;
        this.profileEditButton = profileEditButton;
        this.followButton = followButton;
        this.officialBadge = officialBadge;
        this.starRatingLayout = starRatingLayout;
        this.starRatingArea = starRatingArea;
        this.introductionText = introductionText;
        this.nameText = nameText;
        this.totalTransactionText = totalTransactionText;
        this.verifiedBadgesLayout = verifiedBadgesLayout;
    }

    /**
     * Uses the default DataBindingComponent; call the overload below to pass a different one.
     */
    public static ProfileHeaderBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileHeaderBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The return type is inferred from the call site, so a layout bound to a different class
        // fails with a ClassCastException at run time.
        return DataBindingUtil.inflate(inflater, R.layout.header_profile, root, attachToRoot,
                bindingComponent);
    }

    public abstract void setViewModel(ProfileViewModel viewModel);
}

/*
 * Abstract holder that exposes the timeline banner's views as public final fields: the banner
 * image and its layout, a close image, three item views, a tab view, a LinearLayout named
 * otherArea and a ripple image. Each field is assigned once from a constructor argument, and the
 * subclass must pass the arguments in the order the constructor declares.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensafen.mercari.mvvm.timeline.views.CuratedItemView;
import com.rensafen.mercari.mvvm.timeline.views.FollowingItemView;
import com.rensafen.mercari.mvvm.timeline.views.RecommendedItemView;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView;
import com.rensafen.mercari.ui.BannerImageView;

abstract public class TimelineBannerBindingBase extends ViewDataBinding {

    public final BannerImageView bannerImage;

    public final RelativeLayout bannerLayout;

    public final ImageView closeButton;

    public final CuratedItemView curatedItemsView;

    public final FollowingItemView followingItems;

    public final SavedAndViewedTabView itemTabView;

    public final LinearLayout otherArea;

    public final RecommendedItemView recommendedItems;

    public final ImageView rippleView;

    /**
     * Arguments arrive in the alphabetical order of the fields, from bannerImage to rippleView;
     * localFieldCount goes straight to ViewDataBinding, and the subclass passes 0.
     */
    protected
    TimelineBannerBindingBase(android.databinding.DataBindingComponent component, View view,
                              int localFieldCount,
                              BannerImageView bannerImage,
                              RelativeLayout bannerLayout,
                              ImageView closeButton,
                              CuratedItemView curatedItemsView,
                              FollowingItemView followingItems,
                              SavedAndViewedTabView itemTabView,
                              LinearLayout otherArea,
                              RecommendedItemView recommendedItems,
                              ImageView rippleView) {
        super(component, view, localFieldCount);
        this.bannerImage = bannerImage;
        this.bannerLayout = bannerLayout;
        this.closeButton = closeButton;
        this.curatedItemsView = curatedItemsView;
        this.followingItems = followingItems;
        this.itemTabView = itemTabView;
        this.otherArea = otherArea;
        this.recommendedItems = recommendedItems;
        this.rippleView = rippleView;
    }

}

/*
 * Holds typed references to a banner layout's views (an avatar, a title and subtitle, three image
 * views and two linear layouts) along with the Seller value meant for them. A subclass locates the
 * views, passes them up through the constructor and implements setBanner, which decides how that
 * value reaches the views.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.banner.Seller;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.RoundedImageView;

public abstract class BannerBinding extends ViewDataBinding {
  protected Seller banner;
  public final RoundedImageView avatarView;
  public final LinearLayout bannerLayout;
  public final CachedImageView image1View;
  public final CachedImageView image2View;
  public final CachedImageView image3View;
  public final TextView subtitleView;
  public final TextView titleView;
  public final LinearLayout containerLayout;

  /**
   * Views arrive in this parameter order, which differs from the field order, so a subclass must
   * pass each view in the position named here; localFieldCount goes straight to ViewDataBinding.
   */
  protected BannerBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, TextView titleView, CachedImageView image1View, CachedImageView image2View, CachedImageView image3View, LinearLayout bannerLayout, TextView subtitleView, RoundedImageView avatarView, LinearLayout containerLayout) {
    super(bindingComponent, root_, localFieldCount);
    this.titleView = titleView;
    this.image1View = image1View;
    this.image2View = image2View;
    this.image3View = image3View;
    this.bannerLayout = bannerLayout;
    this.subtitleView = subtitleView;
    this.avatarView = avatarView;
    this.containerLayout = containerLayout;
  }

  public abstract void setBanner(Seller banner);
}

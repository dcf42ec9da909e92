/*
 * Declares a follow-list row's avatar, name, follow button and root, plus the FollowUser shown in
 * them; a subclass supplies the views in the constructor order button, root, name, avatar and
 * implements setFollow to store the user and refresh the row.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.follow.FollowUser;
import com.rensafen.mercari.ui.RoundedImageView;

public abstract class UserFollowBinding extends ViewDataBinding {
  protected FollowUser follow;
  public final RoundedImageView avatarView;
  public final TextView followButton;
  public final LinearLayout rootLayout;
  public final TextView nameView;

  protected UserFollowBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, TextView followButton, LinearLayout rootLayout, TextView nameView, RoundedImageView avatarView) {
    super(bindingComponent, root_, localFieldCount);
    this.followButton = followButton;
    this.rootLayout = rootLayout;
    this.nameView = nameView;
    this.avatarView = avatarView;
  }

  public abstract void setFollow(FollowUser follow);
}

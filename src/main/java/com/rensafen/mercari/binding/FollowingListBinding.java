/*
 * Holds the views of a following list screen (an empty-state view, the list and two
 * pull-to-refresh containers) together with the FollowingViewModel they are bound to. A subclass
 * supplies the views from the inflated layout and implements setViewModel.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensafen.mercari.mvvm.follow.following.FollowingViewModel;

public abstract class FollowingListBinding extends ViewDataBinding {
  public final View emptyView;

  public final RecyclerView followingList;

  public final SwipeRefreshLayout refreshLayout;

  public final SwipeRefreshLayout secondRefreshLayout;

  /**
   * Read by the subclass each time it rebinds. It stays null until setViewModel is called.
   */
  protected FollowingViewModel viewModel;

  protected FollowingListBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      View emptyView, RecyclerView followingList, SwipeRefreshLayout refreshLayout,
      SwipeRefreshLayout secondRefreshLayout) {
    super(bindingComponent, root, localFieldCount);
    this.emptyView = emptyView;
    this.followingList = followingList;
    this.refreshLayout = refreshLayout;
    this.secondRefreshLayout = secondRefreshLayout;
  }

  /**
   * Implementations store the model and then schedule a rebind rather than updating views at once.
   */
  public abstract void setViewModel(FollowingViewModel viewModel);
}

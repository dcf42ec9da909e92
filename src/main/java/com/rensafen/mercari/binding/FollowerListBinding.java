/*
 * Holds the views of a follower list screen (an empty-state view, the list and two pull-to-refresh
 * containers) together with the FollowerViewModel they are bound to. A subclass supplies the views
 * taken from the inflated layout and implements setViewModel.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensafen.mercari.mvvm.follow.follower.FollowerViewModel;

public abstract class FollowerListBinding extends ViewDataBinding {
  public final View emptyView;

  public final RecyclerView followList;

  public final SwipeRefreshLayout refreshLayout;

  public final SwipeRefreshLayout secondRefreshLayout;

  /**
   * Read by the subclass each time it rebinds. It stays null until setViewModel is called.
   */
  protected FollowerViewModel viewModel;

  protected FollowerListBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      View emptyView, RecyclerView followList, SwipeRefreshLayout refreshLayout,
      SwipeRefreshLayout secondRefreshLayout) {
    super(bindingComponent, root, localFieldCount);
    this.emptyView = emptyView;
    this.followList = followList;
    this.refreshLayout = refreshLayout;
    this.secondRefreshLayout = secondRefreshLayout;
  }

  /**
   * Implementations store the model and then schedule a rebind rather than updating views at once.
   */
  public abstract void setViewModel(FollowerViewModel viewModel);
}

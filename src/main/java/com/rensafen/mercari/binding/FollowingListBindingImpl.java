/*
 * Keeps the two refresh containers of the following list in step with whether the view model's
 * items list is empty. setViewModel and change notices from the observed items list set bits in
 * dirtyFlags and request a rebind. executeBindings later takes and clears the bits under the lock,
 * reads viewModel.items, re-registers it for callbacks and sets both visibilities. When the list
 * is empty, refreshLayout is VISIBLE and secondRefreshLayout is GONE, and the reverse when it has
 * entries. A null view model or a null list is treated as not empty.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableArrayList;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rensafen.mercari.mvvm.follow.FollowUser;
import com.rensafen.mercari.mvvm.follow.following.FollowingViewModel;

import uk.mercariapp.mercari.R;

public class FollowingListBindingImpl extends FollowingListBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps layout ids to slots in the bindings array: the empty layout goes to slot 3 and the list
   * to slot 4. These slots become emptyView and followingList in the private constructor.
   */
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.empty_layout, 3);
    sViewsWithIds.put(R.id.follow_list, 4);
  }

  private final LinearLayout rootLayout;

  // bit set of pending changes, see the flag mapping below
  private long dirtyFlags = -1L;

  public FollowingListBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 5 slots from the root view. Slot 0 is cast to the root layout, and slots 1
    // and 2 to the refresh containers.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FollowingListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 observed local field: field 0, the items list.
    super(bindingComponent, root, 1
        , (View) bindings[3]
        , (RecyclerView) bindings[4]
        , (SwipeRefreshLayout) bindings[2]
        , (SwipeRefreshLayout) bindings[1]
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.refreshLayout.setTag(null);
    this.secondRefreshLayout.setTag(null);

    setRootTag(root);
    // Marks everything dirty so the first pass sets both visibilities even with no view model yet.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs. 0x4 is the all-dirty bit, and it alone passes the 0x7 test in
      // executeBindings.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Returns true until the first executeBindings, because dirtyFlags starts at -1 and
      // invalidateAll sets it to 0x4.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      // 30 is the id of the view model variable. Any other id returns false so the caller knows
      // the value was not applied.
      case 30:
        setViewModel((FollowingViewModel) variable);
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the items list registered in executeBindings. Returning true asks the
        // base class to rebind.
        return onListChanged((ObservableArrayList<FollowUser>) object, fieldId);
    }
    return false;
  }
  private boolean onListChanged(ObservableArrayList<FollowUser> viewModelItems, int fieldId) {
    switch (fieldId) {
      // Only field id 0 marks the list dirty with 0x1. Other ids return false and cause no rebind.
      case 0: {
        synchronized (this) {
            dirtyFlags |= 0x1L;
            return true;
        }
      }
    }
    return false;
  }

  @Override
  public void setViewModel(FollowingViewModel viewModel) {
    // The field is written before the flag, so a pass that sees 0x2 reads the new model.
    this.viewModel = viewModel;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    // Notifies listeners of property 30, then schedules executeBindings rather than running it
    // here.
    notifyPropertyChanged(30);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Copies and clears under one lock, so a change flagged during a pass is kept for the next
      // pass rather than dropped.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int SecondRefreshLayoutVISIBLEImageVISIBLE = 0;
    FollowingViewModel viewModel = this.viewModel;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelItemsIsEmpty = false;
    ObservableArrayList<FollowUser> viewModelItems = null;
    int refreshLayoutVISIBLEImageVISIBLE = 0;

    // Any of the three bits recomputes everything. For example, after setViewModel the flags are
    // 0x2, and items and both visibilities are reread.
    if ((dirtyFlags & 0x7L) != 0) {
			// read viewModel.items
      viewModelItems = (viewModel != null) ? viewModel.items : null;
      // Re-registers field 0 on every pass, so a replaced list or a null list stops being watched.
      updateRegistration(0, viewModelItems);
			// read viewModel.items.isEmpty()
      androidxDatabindingViewDataBindingSafeUnboxViewModelItemsIsEmpty = (viewModelItems != null) ? viewModelItems.isEmpty() : false;
      if((dirtyFlags & 0x7L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxViewModelItemsIsEmpty) {
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
        }
        else {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x20L;
        }
      }


			// read viewModel.items.isEmpty() ? View.VISIBLE : View.GONE
      refreshLayoutVISIBLEImageVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelItemsIsEmpty) ? (View.VISIBLE) : (View.GONE));
			// read viewModel.items.isEmpty() ? View.GONE : View.VISIBLE
      SecondRefreshLayoutVISIBLEImageVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelItemsIsEmpty) ? (View.GONE) : (View.VISIBLE));
    }
    // Both calls share this mask. With 0 items, refreshLayout shows and secondRefreshLayout hides;
    // with 3 items, the reverse.
    if ((dirtyFlags & 0x7L) != 0) {
      this.refreshLayout.setVisibility(refreshLayoutVISIBLEImageVISIBLE);
      this.secondRefreshLayout.setVisibility(SecondRefreshLayoutVISIBLEImageVISIBLE);
    }
  }
  /* flag mapping
        flag 0 (0x1L): viewModel.items
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
  flag mapping end*/
}

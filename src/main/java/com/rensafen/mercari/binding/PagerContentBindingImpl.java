/*
 * Maps a pager page's views from the inflated layout and binds nothing else. There are no
 * variables or observed fields, so executeBindings only takes and clears the pending-change flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class PagerContentBindingImpl extends PagerContentBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Views found by id fill slots 1 to 3. Slot 0 is the root layout.
   */
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.pager_content_layout, 1);
    sViewsWithIds.put(R.id.pager_content_image, 2);
    sViewsWithIds.put(R.id.pager_content_sub_title, 3);
  }

  // bit set of pending changes, see the flag mapping below
  private long dirtyFlags = -1L;

  public PagerContentBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 4 slots: the root plus the three ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private PagerContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts must match the slots above. Slot 2 is the image and slot 1 the content frame, so
    // the argument order differs from the slot order.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (ImageView) bindings[2]
        , (FrameLayout) bindings[1]
        , (TextView) bindings[3]
    );
    this.rootLayout.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag. It makes hasPendingBindings report true until the first pass.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // There are no variables, so every id is refused with false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      // Clearing the flag is the whole pass. With nothing bound, hasPendingBindings then reports
      // false.
      this.dirtyFlags = 0;
    }
  }
  /* flag mapping
        flag 0 (0x1L): null
  flag mapping end*/
}

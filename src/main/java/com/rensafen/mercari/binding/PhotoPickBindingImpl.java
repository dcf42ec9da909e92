/*
 * Maps the photo picker's two option rows from the inflated layout and binds nothing else. There
 * are no variables or observed fields, so executeBindings only takes and clears the single
 * pending-change flag set by invalidateAll.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

import uk.mercariapp.mercari.R;

public class PhotoPickBindingImpl extends PhotoPickBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * The take-picture id fills slot 1 and the from-library id fills slot 2. Slot 0 is the root
   * layout.
   */
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.photopick_take_picture, 1);
    sViewsWithIds.put(R.id.photopick_from_library, 2);
  }

  private final LinearLayout rootLayout;

  // bit set of pending changes, see the flag mapping below
  private long dirtyFlags = -1L;

  public PhotoPickBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 3 slots: the root and the two ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private PhotoPickBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 2 is passed as fromLibraryLayout and slot 1 as takePictureLayout, matching the ids
    // above.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[1]
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag. It keeps hasPendingBindings true until the first pass.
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
      // Clearing the flag is the whole pass, because nothing is bound.
      this.dirtyFlags = 0;
    }
  }
  /* flag mapping
        flag 0 (0x1L): null
  flag mapping end*/
}

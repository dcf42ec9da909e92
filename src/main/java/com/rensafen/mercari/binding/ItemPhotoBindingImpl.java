/*
 * Binds a title string and a hidden flag to a photo row. setTitle and setHidden store the value,
 * set their dirty bit (0x1 or 0x2) and request a rebind. executeBindings takes the bits and
 * applies only what changed: the title text when 0x1 or the all-dirty bit 0x4 is set, and the
 * visibilities of the cached image and a second image when 0x2 or 0x4 is set. When hidden is true
 * the cached image is VISIBLE and the second image is GONE; when it is false or null, the reverse.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

public class ItemPhotoBindingImpl extends ItemPhotoBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null because no views are mapped by id in this layout.
   */
  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * The second image is held only here, and its visibility is always the opposite of imageView's.
   */
  private final android.widget.ImageView imageView2;

  // bit set of pending changes, see the flag mapping below
  private long dirtyFlags = -1L;

  public ItemPhotoBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 4 slots: 0 is the container, 1 this second image, 2 the cached image and 3
    // the title.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemPhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed local fields: title and hidden are plain values, so no change callbacks are
    // registered.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (TextView) bindings[3]
        , (CachedImageView) bindings[2]
    );
    this.layout.setTag(null);
    this.titleView.setTag(null);
    this.imageView.setTag(null);
    this.imageView2 = (android.widget.ImageView) bindings[1];
    this.imageView2.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns the all-dirty bit so the first pass sets the text and both visibilities.
      dirtyFlags = 0x4L;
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
    switch (variableId) {
      // Variable id 9 is the title and 31 the hidden flag. The cast throws if the value has
      // another type.
      case 9:
        setTitle((String) variable);
        return true;
      case 31:
        setHidden((Boolean) variable);
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so every field change is ignored.
    return false;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
    synchronized (this) {
      // Only 0x1 is set, so a pass that follows only setTitle rewrites the text and leaves
      // visibility alone.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  public void setHidden(Boolean hidden) {
    this.hidden = hidden;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(31);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      // Copies and clears under one lock, so a setter that runs during a pass keeps its bit for
      // the next pass.
      this.dirtyFlags = 0;
    }
    java.lang.String title = this.title;
    java.lang.Boolean hidden = this.hidden;
    boolean androidxDatabindingViewDataBindingSafeUnboxHidden = false;
    int ImageviewVISIBLEImageVISIBLE = 0;
    int imageView2VISIBLEImageVISIBLE = 0;

    if ((dirtyFlags & 0x6L) != 0) {
			// read ViewDataBinding.safeUnbox(hidden)
      androidxDatabindingViewDataBindingSafeUnboxHidden = ViewDataBinding.safeUnbox(hidden);
      if((dirtyFlags & 0x6L) != 0) {
        if(androidxDatabindingViewDataBindingSafeUnboxHidden) {
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
        }
        else {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x20L;
        }
      }


			// read ViewDataBinding.safeUnbox(hidden) ? View.VISIBLE : View.GONE
      ImageviewVISIBLEImageVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxHidden) ? (View.VISIBLE) : (View.GONE));
			// read ViewDataBinding.safeUnbox(hidden) ? View.GONE : View.VISIBLE
      imageView2VISIBLEImageVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxHidden) ? (View.GONE) : (View.VISIBLE));
    }
    // Mask 0x5 is title (0x1) plus all-dirty (0x4). A setHidden alone gives flags of 0x2 and
    // leaves the text untouched.
    if ((dirtyFlags & 0x5L) != 0) {
      TextViewBindingAdapter.setText(this.titleView, title);
    }
    // Mask 0x6 is hidden plus all-dirty. For example, after setHidden(true) the flags are 0x2, so
    // imageView becomes VISIBLE and imageView2 GONE.
    if ((dirtyFlags & 0x6L) != 0) {
      this.imageView.setVisibility(ImageviewVISIBLEImageVISIBLE);
      this.imageView2.setVisibility(imageView2VISIBLEImageVISIBLE);
    }
  }
  /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): hidden
        flag 2 (0x4L): null
  flag mapping end*/
}

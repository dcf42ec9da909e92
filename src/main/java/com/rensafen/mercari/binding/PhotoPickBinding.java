/*
 * Holds the two rows of a photo source picker, "from library" and "take picture", with no bound
 * variables. A subclass fills them from the inflated layout.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PhotoPickBinding extends ViewDataBinding {
  public final LinearLayout fromLibraryLayout;

  public final LinearLayout takePictureLayout;

  /**
   * Callers attach behavior to these rows directly, since nothing is bound.
   */
  protected PhotoPickBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      LinearLayout fromLibraryLayout, LinearLayout takePictureLayout) {
    super(bindingComponent, root, localFieldCount);
    this.fromLibraryLayout = fromLibraryLayout;
    this.takePictureLayout = takePictureLayout;
  }
}

/*
 * Holds the two text labels of a prompt offering "from library" and "take picture", with no bound
 * variables. A subclass fills them from the inflated layout.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

public abstract class PromptOptionBinding extends ViewDataBinding {
  public final TextView fromLibraryText;

  public final TextView takePictureText;

  /**
   * localFieldCount goes straight to the base class. The subclass here passes 0.
   */
  protected PromptOptionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      TextView fromLibraryText, TextView takePictureText) {
    super(bindingComponent, root, localFieldCount);
    this.fromLibraryText = fromLibraryText;
    this.takePictureText = takePictureText;
  }
}

/*
 * Base binding that holds the views of a suggestion dialog with a separator view: a close image, a
 * line view, a progress bar, a RelativeLayout container, a list and a title. The constructor
 * assigns them once, for subclasses such as SuggestLineBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class SuggestLineBaseBinding extends ViewDataBinding {

  public final ImageView closeButton;

  public final View line;

  public final ProgressBar progressBar;

  public final RelativeLayout suggestDialog;

  public final ListView suggestListView;

  public final TextView suggestTitle;

  /**
   * The parameter order starts with the close image and places the line view second. Subclasses
   * must pass their slots in this order.
   */
  protected SuggestLineBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView closeButton, View line, ProgressBar progressBar, RelativeLayout suggestDialog, ListView suggestListView, TextView suggestTitle) {
    super(bindingComponent, root, localFieldCount);
    this.closeButton = closeButton;
    this.line = line;
    this.progressBar = progressBar;
    this.suggestDialog = suggestDialog;
    this.suggestListView = suggestListView;
    this.suggestTitle = suggestTitle;
  }
}

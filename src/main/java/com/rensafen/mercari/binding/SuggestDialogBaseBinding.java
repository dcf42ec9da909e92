/*
 * Base binding that holds the views of a suggestion dialog: a close image, a title, a progress
 * bar, a list and an all-categories text, inside a LinearLayout container. The constructor assigns
 * them once, for subclasses such as SuggestCategoriesBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class SuggestDialogBaseBinding extends ViewDataBinding {

  public final TextView buttonAllCategories;

  public final ImageView closeButton;

  public final ProgressBar progressBar;

  public final LinearLayout suggestDialog;

  public final ListView suggestListView;

  public final TextView suggestTitle;

  /**
   * The parameter order starts with the all-categories text. The container is typed as
   * LinearLayout here, while SuggestLineBaseBinding uses a RelativeLayout for its container.
   */
  protected SuggestDialogBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, TextView buttonAllCategories, ImageView closeButton, ProgressBar progressBar, LinearLayout suggestDialog, ListView suggestListView, TextView suggestTitle) {
    super(bindingComponent, root, localFieldCount);
    this.buttonAllCategories = buttonAllCategories;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.suggestDialog = suggestDialog;
    this.suggestListView = suggestListView;
    this.suggestTitle = suggestTitle;
  }
}

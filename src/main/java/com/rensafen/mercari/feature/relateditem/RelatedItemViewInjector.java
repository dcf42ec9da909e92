/*
 * Sets the view's package-private viewModel field from outside the class.
 */
package com.rensafen.mercari.feature.relateditem;

public final class RelatedItemViewInjector {

  public static void injectViewModel(RelatedItemView instance,
      RelatedItemViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}

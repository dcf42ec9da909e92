/*
 * Sets the view model and error handler fields of a ThemeListFragment directly.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.api.ErrorHandler;

public final class ThemeListFragmentInjector {
  public static void setViewModel(ThemeListFragment instance, ThemeListViewModel value) {
    instance.viewModel = value;
  }

  public static void setErrorHandler(ThemeListFragment instance, ErrorHandler value) {
    instance.errorHandler = value;
  }
}

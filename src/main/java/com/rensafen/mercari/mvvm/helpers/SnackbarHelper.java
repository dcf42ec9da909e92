/*
 * Shows a long snackbar, and does nothing when the view or the message is null.
 */
package com.rensafen.mercari.mvvm.helpers;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarHelper {

  public static void showSnackbar(View view, String message) {
    if (view == null || message == null) {
      return;
    }

    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
  }

}

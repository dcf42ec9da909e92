/*
 * Stores the given ErrorHandler in the errorReporter field of a ShippingMethodSelectSizeActivity,
 * with no checks made.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;

public final class ShippingMethodSelectSizeActivityInjector {

  public static void injectErrorReporter(
      ShippingMethodSelectSizeActivity activity,
      ErrorHandler errorReporter) {
    activity.errorReporter =
        errorReporter;
  }
}

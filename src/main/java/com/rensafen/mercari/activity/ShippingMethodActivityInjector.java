/*
 * Stores the given ErrorHandler in the shippingMethodApi field of a ShippingMethodActivity,
 * without checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;

public final class ShippingMethodActivityInjector {

  public static void injectShippingMethodApi(ShippingMethodActivity activity, ErrorHandler shippingMethodApi) {
    activity.shippingMethodApi =
        shippingMethodApi;
  }
}

/*
 * Stores the given ErrorHandler in the sanctionApi field of a SanctionsCheckActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;

public final class SanctionsCheckActivityInjector {

  public static void injectSanctionApi(SanctionsCheckActivity activity, ErrorHandler sanctionApi) {
    activity.sanctionApi =
        sanctionApi;
  }
}

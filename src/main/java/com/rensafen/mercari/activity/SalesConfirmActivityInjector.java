/*
 * Stores the given ExperimentApi in the salesApi field of a SalesConfirmActivity, without checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.abtest.ExperimentApi;

public final class SalesConfirmActivityInjector {

  public static void injectRepository(SalesConfirmActivity activity, ExperimentApi salesApi) {
    activity.salesApi =
        salesApi;
  }
}

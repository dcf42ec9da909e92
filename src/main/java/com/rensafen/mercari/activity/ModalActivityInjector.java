/*
 * Two setters that place an experiment API into repository and an Auth into auth on a
 * ModalActivity.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.abtest.ExperimentApi;

public final class ModalActivityInjector {

  public static void injectRepository(ModalActivity activity, ExperimentApi settings) {
    activity.repository =
        settings;
  }

  public static void injectAuth(ModalActivity activity, Auth auth) {
    activity.auth =
        auth;
  }
}

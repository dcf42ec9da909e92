/*
 * Two setters for a SignupActivity: the experiment API is written to registerHelper and the
 * privacy review presenter to privacyManager, each as one field assignment.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;

public final class SignupActivityInjector {

  public static void injectRepository(SignupActivity activity, ExperimentApi settings) {
    activity.registerHelper =
        settings;
  }

  public static void injectPrivacyManager(
      SignupActivity activity,
      PrivacyReviewPresenter privacyManager) {
    activity.privacyManager =
        privacyManager;
  }
}

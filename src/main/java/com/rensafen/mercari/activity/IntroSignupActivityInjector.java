/*
 * Static setters that write a preference store, a privacy review presenter and an experiment API
 * into an IntroSignupActivity, one field each.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;
import com.rensafen.mercari.draft.PreferenceStore;

public final class IntroSignupActivityInjector {

  /**
   * The PreferenceStore lands in the field appEvents.
   */
  public static void injectAppEvents(IntroSignupActivity activity, PreferenceStore appEvents) {
    activity.appEvents =
        appEvents;
  }

  public static void injectPrivacyManager(
      IntroSignupActivity activity,
      PrivacyReviewPresenter privacyManager) {
    activity.privacyManager =
        privacyManager;
  }

  /**
   * The ExperimentApi is stored in signupConfig.
   */
  public static void injectRepository(IntroSignupActivity activity, ExperimentApi settings) {
    activity.signupConfig =
        settings;
  }
}

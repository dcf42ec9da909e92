/*
 * Static setters that each write one dependency into a field of a SplashActivity, with no checks
 * and no required order. Several field names differ from the setter or type names, so the target
 * field is worth checking before a change.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;
import com.rensafen.mercari.feature.themesheet.ThemeListViewModel;
import com.rensafen.mercari.draft.PreferenceStore;

public final class SplashActivityInjector {

  /**
   * Auth goes into authService.
   */
  public static void injectAuth(SplashActivity activity, Auth auth) {
    activity.authService =
        auth;
  }

  /**
   * The privacy presenter is stored in privacyReview.
   */
  public static void injectPrivacyPolicy(
      SplashActivity activity,
      PrivacyReviewPresenter privacyPolicy) {
    activity.privacyReview =
        privacyPolicy;
  }

  public static void injectPreferences(SplashActivity activity, PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }

  public static void injectThemeSheet(SplashActivity activity, ThemeListViewModel themeSheet) {
    activity.themeSheet =
        themeSheet;
  }

  /**
   * The ExperimentLoadPresenter fills the field eventTracker.
   */
  public static void injectSettings(SplashActivity activity, ExperimentLoadPresenter settings) {
    activity.eventTracker =
        settings;
  }

  /**
   * The ExperimentApi is kept in experimentManager.
   */
  public static void injectRepository(SplashActivity activity, ExperimentApi settings) {
    activity.experimentManager =
        settings;
  }
}

package com.rensafen.mercari.feature.settings.privacy;

public final class PrivacySettingsInjector {
  /**
   * Despite its name, this assigns the view model's repository field directly.
   */
  public static void setPresenter(PrivacyReviewViewModel instance, PrivacyReviewRepository value) {
    instance.repository = value;
  }
}

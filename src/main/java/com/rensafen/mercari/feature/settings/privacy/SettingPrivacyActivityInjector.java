/*
 * Field setters for SettingPrivacyActivity's package-private viewModel and errorHandler. onCreate,
 * onResume and onError read these fields, so both must be set before those methods run.
 */
package com.rensafen.mercari.feature.settings.privacy;

import com.rensafen.mercari.api.ErrorHandler;

public final class SettingPrivacyActivityInjector {
  public static void injectViewModel(SettingPrivacyActivity instance,
                                     PrivacyReviewViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectErrorHandler(SettingPrivacyActivity instance,
                                        ErrorHandler errorHandler) {
    instance.errorHandler = errorHandler;
  }
}

/*
 * Assigns the activity's package-private viewModel and errorHandler fields from the values it is
 * given.
 */
package com.rensafen.mercari.feature.settings.notification;

import com.rensafen.mercari.api.ErrorHandler;

public final class SettingNotificationInjector {
  public static void injectViewModel(SettingNotificationActivity target,
      NotificationSettingViewModel viewModel) {
    target.viewModel = viewModel;
  }

  public static void injectErrorHandler(SettingNotificationActivity target,
      ErrorHandler errorHandler) {
    target.errorHandler = errorHandler;
  }
}

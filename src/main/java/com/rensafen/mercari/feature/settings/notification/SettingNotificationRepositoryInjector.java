/*
 * Sets the repository's package-private api field.
 */
package com.rensafen.mercari.feature.settings.notification;

public final class SettingNotificationRepositoryInjector {
  public static void injectApi(SettingNotificationRepository target, SettingNotificationApi api) {
    target.api = api;
  }
}

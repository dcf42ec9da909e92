/*
 * Two setters for a SettingMailActivity: an ErrorHandler goes into userApi and a ProfileRepository
 * into mailRepository, each by direct field assignment.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.repository.ProfileRepository;

public final class SettingMailActivityInjector {

  public static void injectUserApi(SettingMailActivity activity, ErrorHandler userApi) {
    activity.userApi =
        userApi;
  }

  public static void injectMailRepository(
      SettingMailActivity activity,
      ProfileRepository mailRepository) {
    activity.mailRepository =
        mailRepository;
  }
}

/*
 * Stores the given Auth in the authService field of a SmsAuthConfirmActivity, without checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;

public final class SmsAuthConfirmActivityInjector {

  public static void injectAuthService(SmsAuthConfirmActivity activity, Auth authService) {
    activity.authService =
        authService;
  }
}

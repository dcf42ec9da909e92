/*
 * Two setters that write an Auth into auth and an ErrorHandler into userApi on a SmsAuthActivity,
 * without checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;

public final class SmsAuthActivityInjector {

  public static void injectAuth(SmsAuthActivity activity, Auth auth) {
    activity.auth =
        auth;
  }

  public static void injectUserApi(SmsAuthActivity activity, ErrorHandler userApi) {
    activity.userApi =
        userApi;
  }
}

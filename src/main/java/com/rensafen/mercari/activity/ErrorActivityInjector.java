/*
 * Assigns the given Auth instance to the auth field of an ErrorActivity.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;

public final class ErrorActivityInjector {

  public static void injectAuth(ErrorActivity activity, Auth auth) {
    activity.auth =
        auth;
  }
}

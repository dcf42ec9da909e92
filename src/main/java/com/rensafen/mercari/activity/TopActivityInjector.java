/*
 * Assigns the given Auth instance to the auth field of a TopActivity.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;

public final class TopActivityInjector {

  public static void injectAuth(TopActivity activity, Auth auth) {
    activity.auth =
        auth;
  }
}

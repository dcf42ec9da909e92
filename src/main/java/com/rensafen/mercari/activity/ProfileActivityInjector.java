/*
 * Assigns the given Auth instance to the auth field of a ProfileActivity.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;

public final class ProfileActivityInjector {

  public static void injectAuth(ProfileActivity activity, Auth auth) {
    activity.auth =
        auth;
  }
}

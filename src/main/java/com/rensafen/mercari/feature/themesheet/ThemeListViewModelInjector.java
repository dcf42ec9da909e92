/*
 * Writes the Auth and ThemeRepository collaborators straight into a ThemeListViewModel's
 * package-visible fields.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

public final class ThemeListViewModelInjector {
  public static void setAuth(ThemeListViewModel instance, Auth value) {
    instance.auth = value;
  }

  public static void setRepository(ThemeListViewModel instance, ThemeRepository value) {
    instance.repository = value;
  }
}

/*
 * Writes each ThemeRepository collaborator straight into its package-visible field, with one
 * setter per field: the JSONObject, ThemePreferences, ThemeApi and Auth.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

import org.json.JSONObject;

public final class ThemeRepositoryInjector {
  public static void setJson(ThemeRepository instance, JSONObject value) {
    instance.json = value;
  }

  public static void setPreferences(ThemeRepository instance, ThemePreferences value) {
    instance.preferences = value;
  }

  public static void setApi(ThemeRepository instance, ThemeApi value) {
    instance.api = value;
  }

  public static void setAuth(ThemeRepository instance, Auth value) {
    instance.auth = value;
  }
}

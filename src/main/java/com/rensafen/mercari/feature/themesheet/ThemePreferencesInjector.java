/*
 * Writes a PreferenceStore straight into a ThemePreferences instance's package-visible
 * preferenceStore field.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.draft.PreferenceStore;

public final class ThemePreferencesInjector {
  public static void setPreferenceStore(ThemePreferences instance, PreferenceStore value) {
    instance.preferenceStore = value;
  }
}

/*
 * Writes a PreferenceStore straight into a ThemeFragment's package-visible preferences field.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.draft.PreferenceStore;

public final class ThemeFragmentInjector {
  public static void setPreferences(ThemeFragment instance, PreferenceStore value) {
    instance.preferences = value;
  }
}

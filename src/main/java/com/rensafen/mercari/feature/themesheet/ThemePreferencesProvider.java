package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.draft.PreferenceStore;

/**
 * Creates ThemePreferences with its store set from the provider.
 */
public final class ThemePreferencesProvider implements dagger.a.c {
  private javax.a.a_2<PreferenceStore> preferenceStoreProvider;

  @Override
  public Object c() {
    return provide();
  }

  public ThemePreferences provide() {
    return newInstance(preferenceStoreProvider);
  }

  public static ThemePreferences newInstance(javax.a.a_2<PreferenceStore> preferenceStoreProvider) {
    ThemePreferences themePreferences = new ThemePreferences();
    ThemePreferencesInjector.setPreferenceStore(themePreferences, preferenceStoreProvider.c());
    return themePreferences;
  }

  /**
   * The store stays null, so every method fails until it is set.
   */
  public static ThemePreferences newEmptyInstance() {
    return new ThemePreferences();
  }

}

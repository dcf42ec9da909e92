package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.draft.PreferenceStore;

/**
 * Supplies a new ThemePreferences on each get or provide call, wiring in the PreferenceStore taken
 * from the stored provider. newEmptyInstance skips that wiring and leaves the store null.
 */
public final class ThemePreferencesProvider implements dagger.internal.Factory {
  private javax.inject.Provider<PreferenceStore> preferenceStoreProvider;

  public ThemePreferencesProvider(javax.inject.Provider<PreferenceStore> preferenceStoreProvider) {
    this.preferenceStoreProvider = preferenceStoreProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ThemePreferences provide() {
    return newInstance(preferenceStoreProvider);
  }

  /**
   * Each call asks the provider for the store, so whether instances share one store depends on
   * that provider.
   */
  public static ThemePreferences newInstance(javax.inject.Provider<PreferenceStore> preferenceStoreProvider) {
    ThemePreferences themePreferences = new ThemePreferences();
    ThemePreferencesInjector.setPreferenceStore(themePreferences, preferenceStoreProvider.get());
    return themePreferences;
  }

  public static ThemePreferences newEmptyInstance() {
    return new ThemePreferences();
  }

}

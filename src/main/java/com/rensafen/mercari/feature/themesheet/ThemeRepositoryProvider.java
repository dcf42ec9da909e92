/*
 * Builds a new ThemeRepository on each get or provide call from four stored providers. It then
 * assigns the json, preferences, api and auth fields, in that order, through
 * ThemeRepositoryInjector.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

import org.json.JSONObject;

public final class ThemeRepositoryProvider implements dagger.internal.Factory {
  private javax.inject.Provider<JSONObject> jsonProvider;

  private javax.inject.Provider<ThemePreferences> preferencesProvider;

  private javax.inject.Provider<ThemeApi> apiProvider;

  private javax.inject.Provider<Auth> authProvider;

  public ThemeRepositoryProvider(
      javax.inject.Provider<JSONObject> jsonProvider,
      javax.inject.Provider<ThemePreferences> preferencesProvider,
      javax.inject.Provider<ThemeApi> apiProvider,
      javax.inject.Provider<Auth> authProvider) {
    this.jsonProvider = jsonProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ThemeRepository provide() {
    return newInstance(jsonProvider, preferencesProvider, apiProvider, authProvider);
  }

  /**
   * Each provider's get runs once per repository built. Because this method is static, it can also
   * be called with providers other than the stored ones.
   */
  public static ThemeRepository newInstance(
      javax.inject.Provider<JSONObject> jsonProvider,
      javax.inject.Provider<ThemePreferences> preferencesProvider,
      javax.inject.Provider<ThemeApi> apiProvider,
      javax.inject.Provider<Auth> authProvider) {
    ThemeRepository repository = new ThemeRepository();
    ThemeRepositoryInjector.setJson(repository, jsonProvider.get());
    ThemeRepositoryInjector.setPreferences(repository, preferencesProvider.get());
    ThemeRepositoryInjector.setApi(repository, apiProvider.get());
    ThemeRepositoryInjector.setAuth(repository, authProvider.get());
    return repository;
  }

  /**
   * Returns a repository with all four fields null. fetchThemes and the other calls would fail
   * until those fields are set through ThemeRepositoryInjector.
   */
  public static ThemeRepository newEmptyInstance() {
    return new ThemeRepository();
  }

}

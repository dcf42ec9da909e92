package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

import org.json.JSONObject;

/**
 * Creates a ThemeRepository and fills its four fields from the providers. Each field is set
 * independently.
 */
public final class ThemeRepositoryProvider implements dagger.a.c {
  private javax.a.a_2<JSONObject> jsonProvider;

  private javax.a.a_2<ThemePreferences> preferencesProvider;

  private javax.a.a_2<ThemeApi> apiProvider;

  private javax.a.a_2<Auth> authProvider;

  @Override
  public Object c() {
    return provide();
  }

  public ThemeRepository provide() {
    return newInstance(jsonProvider, preferencesProvider, apiProvider, authProvider);
  }

  public static ThemeRepository newInstance(
      javax.a.a_2<JSONObject> jsonProvider,
      javax.a.a_2<ThemePreferences> preferencesProvider,
      javax.a.a_2<ThemeApi> apiProvider,
      javax.a.a_2<Auth> authProvider) {
    ThemeRepository repository = new ThemeRepository();
    ThemeRepositoryInjector.setJson(repository, jsonProvider.c());
    ThemeRepositoryInjector.setPreferences(repository, preferencesProvider.c());
    ThemeRepositoryInjector.setApi(repository, apiProvider.c());
    ThemeRepositoryInjector.setAuth(repository, authProvider.c());
    return repository;
  }

  /**
   * Returns a repository with every field null. Its methods fail until the fields are set.
   */
  public static ThemeRepository newEmptyInstance() {
    return new ThemeRepository();
  }

}

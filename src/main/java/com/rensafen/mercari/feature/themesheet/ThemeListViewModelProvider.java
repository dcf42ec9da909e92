/*
 * Creates a new ThemeListViewModel on each get or provide call. It fills in the repository and
 * then the auth from the stored providers through ThemeListViewModelInjector.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

public final class ThemeListViewModelProvider implements dagger.internal.Factory {
  private javax.inject.Provider<ThemeRepository> repositoryProvider;

  private javax.inject.Provider<Auth> authProvider;

  public ThemeListViewModelProvider(
      javax.inject.Provider<ThemeRepository> repositoryProvider,
      javax.inject.Provider<Auth> authProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authProvider = authProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ThemeListViewModel provide() {
    return newInstance(repositoryProvider, authProvider);
  }

  public static ThemeListViewModel newInstance(
      javax.inject.Provider<ThemeRepository> repositoryProvider,
      javax.inject.Provider<Auth> authProvider) {
    ThemeListViewModel viewModel = new ThemeListViewModel();
    ThemeListViewModelInjector.setRepository(viewModel, repositoryProvider.get());
    ThemeListViewModelInjector.setAuth(viewModel, authProvider.get());
    return viewModel;
  }

  /**
   * Leaves repository and auth null. loadThemes or toggleTheme on such an instance would
   * dereference them, so both must be set through the injector first.
   */
  public static ThemeListViewModel newEmptyInstance() {
    return new ThemeListViewModel();
  }

}

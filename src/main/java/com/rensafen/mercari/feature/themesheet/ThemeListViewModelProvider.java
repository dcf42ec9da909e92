package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;

/**
 * Creates ThemeListViewModel with repository and auth set. newEmptyInstance leaves both null.
 */
public final class ThemeListViewModelProvider implements dagger.a.c {
  private javax.a.a_2<ThemeRepository> repositoryProvider;

  private javax.a.a_2<Auth> authProvider;

  @Override
  public Object c() {
    return provide();
  }

  public ThemeListViewModel provide() {
    return newInstance(repositoryProvider, authProvider);
  }

  public static ThemeListViewModel newInstance(
      javax.a.a_2<ThemeRepository> repositoryProvider,
      javax.a.a_2<Auth> authProvider) {
    ThemeListViewModel viewModel = new ThemeListViewModel();
    ThemeListViewModelInjector.setRepository(viewModel, repositoryProvider.c());
    ThemeListViewModelInjector.setAuth(viewModel, authProvider.c());
    return viewModel;
  }

  public static ThemeListViewModel newEmptyInstance() {
    return new ThemeListViewModel();
  }

}

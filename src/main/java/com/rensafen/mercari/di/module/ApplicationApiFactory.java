/*
 * Supplies an ErrorHandler built by ServiceModule.provideApiSession from the application object,
 * an Auth and a PreferenceStore. get() routes through resolveFromProviders, which resolves all
 * three providers in that order. provideApplicationApi then makes the module call and rejects a
 * null result. Unlike most factories here, its inputs are the application, auth and preference
 * objects rather than request plumbing.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationApiFactory implements Factory<ErrorHandler> {
  /**
   * Fields are set only in the constructor and read on every get().
   */
  private ServiceModule module;

  private Provider<ThisApplication> applicationProvider;

  private Provider<Auth> authProvider;

  private Provider<PreferenceStore> optionsProvider;

  public ApplicationApiFactory(ServiceModule module,
      Provider<ThisApplication> applicationProvider,
      Provider<Auth> authProvider,
      Provider<PreferenceStore> optionsProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.authProvider = authProvider;
    this.optionsProvider = optionsProvider;
  }

  @Override
  public ErrorHandler get() {
    // Nothing is stored between calls, so each call asks all three providers and the module again.
    return resolveFromProviders(module, applicationProvider, authProvider, optionsProvider);
  }

  public static ErrorHandler resolveFromProviders(
      ServiceModule module,
      Provider<ThisApplication> applicationProvider,
      Provider<Auth> authProvider,
      Provider<PreferenceStore> optionsProvider) {
      // Arguments are evaluated left to right: application, then auth, then options.
      return provideApplicationApi(module, applicationProvider.get(), authProvider.get(), optionsProvider.get());
  }

  public static ErrorHandler provideApplicationApi(
      ServiceModule module, ThisApplication application, Auth auth, PreferenceStore options) {
      // A null result from the module raises NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideApiSession(application, auth, options),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

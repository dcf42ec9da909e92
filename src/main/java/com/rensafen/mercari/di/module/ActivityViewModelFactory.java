/*
 * Supplies a ConfigApi on demand by having ServiceModule.provideThemeApi build one from a
 * PassThroughCall and a RequestFactory. get() forwards to resolveFromProviders, which takes one
 * value from each provider and passes both to provideActivityViewModel. That method makes the
 * module call and rejects a null result.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.mvvm.config.ConfigApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActivityViewModelFactory implements Factory<ConfigApi> {
  /**
   * Module that builds the result; assigned only in the constructor and never replaced.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public ActivityViewModelFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ConfigApi get() {
    // Every call resolves both providers again and makes a new module call, so nothing is cached
    // here.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static ConfigApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return provideActivityViewModel(module, apiProvider.get(), clientProvider.get());
  }

  public static ConfigApi provideActivityViewModel(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null from the module throws NullPointerException with this message rather than reaching
      // the caller.
      return Preconditions.checkNotNull(
      module.provideThemeApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

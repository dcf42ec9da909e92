/*
 * Provides an ExploreApi by calling ServiceModule.provideSavedSearchApi with a PassThroughCall and
 * a RequestFactory taken from providers. The flow is get(), then resolveFromProviders, which
 * resolves the providers, then provideExploreViewModel, which calls the module and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.mvvm.explore.ExploreApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExploreViewModelFactory implements Factory<ExploreApi> {
  /**
   * Assigned only in the constructor; every get() reads it.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public ExploreViewModelFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ExploreApi get() {
    // No caching: each call asks the providers again and makes a new module call.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static ExploreApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // Because arguments are evaluated left to right, apiProvider is resolved before
      // clientProvider.
      return provideExploreViewModel(module, apiProvider.get(), clientProvider.get());
  }

  public static ExploreApi provideExploreViewModel(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null module result is turned into a NullPointerException carrying this message.
      return Preconditions.checkNotNull(
      module.provideSavedSearchApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

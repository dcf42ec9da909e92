/*
 * Produces a LikeApi by passing a PassThroughCall and a RequestFactory, each taken from its
 * provider, to ServiceModule.provideUserApi. The path runs from get() through
 * resolveFromProviders, which resolves the providers, to provideApiData, which calls the module
 * and rejects null. The static create offers the same construction as the constructor.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.LikeApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiDataFactory implements Factory<LikeApi> {
  private final ServiceModule module;

  private final Provider<PassThroughCall> apiProvider;

  private final Provider<RequestFactory> clientProvider;

  @Override
  public LikeApi get() {
    // Nothing is cached, so each get() makes a fresh module call.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public ApiDataFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  public static LikeApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // Java evaluates arguments left to right, so apiProvider is always asked before
      // clientProvider.
      return provideApiData(module, apiProvider.get(), clientProvider.get());
  }

  /**
   * Keeps no instance between calls, so two calls return two separate factories.
   */
  public static ApiDataFactory create(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return new ApiDataFactory(module, apiProvider, clientProvider);
  }

  public static LikeApi provideApiData(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null module result becomes a NullPointerException carrying this message.
      return Preconditions.checkNotNull(
      module.provideUserApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

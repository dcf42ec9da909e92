/*
 * Builds a HomeService by passing a PassThroughCall and a RequestFactory from the injected
 * providers to ServiceModule.provideItemSavesApi. get() delegates to resolveFromProviders, which
 * resolves both providers and calls provideHomeScreen. provideHomeScreen makes the module call and
 * rejects a null result. create gives the same factory as the constructor, and provideHomeScreen
 * can be called directly when both values are already at hand.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.homescreen.HomeService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HomeScreenFactory implements Factory<HomeService> {
  private final ServiceModule module;

  private final Provider<PassThroughCall> apiProvider;

  private final Provider<RequestFactory> clientProvider;

  @Override
  public HomeService get() {
    // Each call resolves the providers and calls the module anew; this class caches nothing.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public HomeScreenFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  public static HomeService resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // Left-to-right evaluation means apiProvider.get() runs before clientProvider.get().
      return provideHomeScreen(module, apiProvider.get(), clientProvider.get());
  }

  /**
   * Returns a new, independent factory each time it is called.
   */
  public static HomeScreenFactory create(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return new HomeScreenFactory(module, apiProvider, clientProvider);
  }

  public static HomeService provideHomeScreen(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null module result throws NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideItemSavesApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Produces an ItemApi through ServiceModule.provideCategoryApi, fed with a PassThroughCall and a
 * RequestFactory from the injected providers. get() hands off to resolveFromProviders, which
 * resolves both providers and then calls provideCategoryApi. That static method calls the module
 * method of the same name and rejects null. create is a static route to the constructor.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.ItemApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CategoryApiFactory implements Factory<ItemApi> {
  private final ServiceModule module;

  private final Provider<PassThroughCall> apiProvider;

  private final Provider<RequestFactory> clientProvider;

  @Override
  public ItemApi get() {
    // No result is kept, so repeated calls repeat the provider lookups and the module call.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public CategoryApiFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  public static ItemApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // apiProvider is asked first, then clientProvider, following Java's left-to-right argument
      // evaluation.
      return provideCategoryApi(module, apiProvider.get(), clientProvider.get());
  }

  /**
   * Each call builds a separate factory around the same inputs.
   */
  public static CategoryApiFactory create(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return new CategoryApiFactory(module, apiProvider, clientProvider);
  }

  public static ItemApi provideCategoryApi(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null module result becomes a NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideCategoryApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

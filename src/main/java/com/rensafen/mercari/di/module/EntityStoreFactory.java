/*
 * Supplies an ExperimentApi made by ServiceModule.provideCatalogApi from a PassThroughCall and a
 * RequestFactory. get() calls resolveFromProviders, which takes a value from each provider. Those
 * values go to provideEntityStore, which calls the module and refuses null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.abtest.ExperimentApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EntityStoreFactory implements Factory<ExperimentApi> {
  /**
   * Module that builds the result; assigned once, in the constructor.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public EntityStoreFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ExperimentApi get() {
    // Each call re-resolves both providers and invokes the module again; nothing is cached.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static ExperimentApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return provideEntityStore(module, apiProvider.get(), clientProvider.get());
  }

  public static ExperimentApi provideEntityStore(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // Null from the module throws NullPointerException with this message instead of being
      // returned.
      return Preconditions.checkNotNull(
      module.provideCatalogApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Hands out a RelatedItemApi made by ServiceModule.provideRelatedItemApi from a PassThroughCall
 * and a RequestFactory. get() sends the stored providers to resolveFromProviders, which resolves
 * each one. The values then go to provideRelatedItems, which calls the module and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.relateditem.RelatedItemApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RelatedItemsFactory implements Factory<RelatedItemApi> {
  /**
   * Set only in the constructor; every get() reads it.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public RelatedItemsFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public RelatedItemApi get() {
    // Every call re-resolves both providers and makes a new module call; no result is kept.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static RelatedItemApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // Left-to-right evaluation resolves apiProvider first, then clientProvider.
      return provideRelatedItems(module, apiProvider.get(), clientProvider.get());
  }

  public static RelatedItemApi provideRelatedItems(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null module result surfaces as a NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideRelatedItemApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that builds a RelatedItemRepository and injects an api taken from the provider at
 * build time.
 */
package com.rensafen.mercari.feature.relateditem;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RelatedItemRepositoryFactory implements Factory {
  private Provider<RelatedItemApi> apiProvider;

  public RelatedItemRepositoryFactory(Provider<RelatedItemApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public Object get() {
    return provideRepository();
  }

  public RelatedItemRepository provideRepository() {
    return newInstance(apiProvider);
  }

  public static RelatedItemRepository newInstance(Provider<RelatedItemApi> apiProvider) {
    RelatedItemRepository instance = new RelatedItemRepository();
    // Each build asks the provider for an api, so whether repositories share one depends on the
    // provider.
    RelatedItemRepositoryInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  public static RelatedItemRepository create() {
    // The instance from create has no api, so fetching through it needs injectApi called first.
    return new RelatedItemRepository();
  }
}

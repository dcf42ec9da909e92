/*
 * Dagger factory that builds a new ExploreRepository on each request and fills its three
 * dependencies from providers through ExploreRepositoryInjector.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExploreRepositoryFactory implements Factory<ExploreRepository> {
  private Provider<ExploreApi> apiProvider;

  private Provider<SearchHistoryManager> searchKeysSelectorProvider;

  private Provider<SearchKeysManager> keysStoreProvider;

  public ExploreRepositoryFactory(
      Provider<ExploreApi> apiProvider,
      Provider<SearchHistoryManager> searchKeysSelectorProvider,
      Provider<SearchKeysManager> keysStoreProvider) {
    this.apiProvider = apiProvider;
    this.searchKeysSelectorProvider = searchKeysSelectorProvider;
    this.keysStoreProvider = keysStoreProvider;
  }

  @Override
  public ExploreRepository get() {
    // No caching: each get() creates a separate repository, and each has its own hasNext state.
    return createRepository();
  }

  public ExploreRepository createRepository() {
    return newInstance(apiProvider, searchKeysSelectorProvider, keysStoreProvider);
  }

  public static ExploreRepository newInstance(
      Provider<ExploreApi> apiProvider,
      Provider<SearchHistoryManager> searchKeysSelectorProvider,
      Provider<SearchKeysManager> keysStoreProvider) {
    ExploreRepository instance = new ExploreRepository();
    // Each provider is asked once per repository, in the order api, history store, key store.
    ExploreRepositoryInjector.injectApi(instance, apiProvider.get());
    ExploreRepositoryInjector.injectSearchKeysSelector(instance, searchKeysSelectorProvider.get());
    ExploreRepositoryInjector.injectKeysStore(instance, keysStoreProvider.get());
    return instance;
  }

  /**
   * The result has null api and stores, so any method that uses them throws NullPointerException.
   */
  public static ExploreRepository newEmptyInstance() {
    return new ExploreRepository();
  }
}

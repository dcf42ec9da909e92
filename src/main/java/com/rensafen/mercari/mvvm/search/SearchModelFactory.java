/*
 * Builds SearchModel instances for Dagger's Factory contract: each get() constructs a new model,
 * then resolves each of the four dependencies from its provider and assigns it through
 * SearchModelMembersInjector. Each provider is called once for every model created, so whether
 * models share dependencies depends on the providers. createEmpty skips all injection.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.lang.StringCache;
import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchModelFactory implements Factory {
  /**
   * Providers are kept rather than values, so each new model resolves its dependencies at creation
   * time.
   */
  private Provider<SearchRepository> apiProvider;
  private Provider<SearchHistoryManager> keyManagerProvider;
  private Provider<SearchKeysManager> historyManagerProvider;
  private Provider<StringCache> storageProvider;

  public SearchModelFactory(Provider<SearchRepository> apiProvider,
      Provider<SearchHistoryManager> keyManagerProvider,
      Provider<SearchKeysManager> historyManagerProvider,
      Provider<StringCache> storageProvider) {
    this.apiProvider = apiProvider;
    this.keyManagerProvider = keyManagerProvider;
    this.historyManagerProvider = historyManagerProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public Object get() {
    return createModel();
  }
  
  public SearchModel createModel(){
    return newInstance(apiProvider, keyManagerProvider, historyManagerProvider, storageProvider);
  }
  
  
  public static SearchModel newInstance(Provider<SearchRepository> apiProvider, Provider<SearchHistoryManager> keyManagerProvider, Provider<SearchKeysManager> historyManagerProvider, Provider<StringCache> storageProvider) {
    SearchModel instance = new SearchModel();
    SearchModelMembersInjector.injectApi(instance, apiProvider.get());
    SearchModelMembersInjector.injectKeyManager(instance, keyManagerProvider.get());
    SearchModelMembersInjector.injectHistoryManager(instance, historyManagerProvider.get());
    SearchModelMembersInjector.injectStorage(instance, storageProvider.get());
    return instance;
  }
  /**
   * The returned model has all four fields null, and any of its load methods then fails with a
   * NullPointerException on first field use.
   */
  public static SearchModel createEmpty() {
    return new SearchModel();
  }
}

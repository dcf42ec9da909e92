/*
 * Builds RecentSearchRepository instances. Each get() creates a new one and fills its manager from
 * the provider at that moment.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.manager.SearchHistoryManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentSearchRepositoryFactory implements Factory<RecentSearchRepository> {
    private Provider<SearchHistoryManager> managerProvider;
    
    public RecentSearchRepositoryFactory(Provider<SearchHistoryManager> managerProvider) {
        this.managerProvider = managerProvider;
    }
    
    @Override public RecentSearchRepository get() {
        return create(managerProvider);
    }
    
    public static RecentSearchRepository create(Provider<SearchHistoryManager> managerProvider) {
        RecentSearchRepository instance = new RecentSearchRepository();
        // The manager is assigned through the injector because the repository has no constructor
        // or setter that takes it.
        RecentSearchRepositoryInjector.injectSearchHistoryManager(instance, managerProvider.get());
        return instance;
    }
    
    /**
     * Returns a repository whose searchKeysManager stays null until RecentSearchRepositoryInjector
     * sets it.
     */
    public static RecentSearchRepository create() {
        return new RecentSearchRepository();
    }
}

/*
 * Builds RecentSearchViewModel instances. Each get() creates a new one and fills its repository
 * from the provider at that moment.
 */
package com.rensafen.mercari.mvvm.search.recent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentSearchViewModelFactory implements Factory<RecentSearchViewModel> {
    private Provider<RecentSearchRepository> repositoryProvider;
    
    public RecentSearchViewModelFactory(Provider<RecentSearchRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }
    
    @Override public RecentSearchViewModel get() {
        return create(repositoryProvider);
    }
    
    public static RecentSearchViewModel create(Provider<RecentSearchRepository> repositoryProvider) {
        RecentSearchViewModel instance = new RecentSearchViewModel();
        RecentSearchViewModelInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }
    
    /**
     * Returns a view model whose repository stays null, so loadRecentSearches and removeSearchKeys
     * cannot run until RecentSearchViewModelInjector sets it.
     */
    public static RecentSearchViewModel create() {
        return new RecentSearchViewModel();
    }
}

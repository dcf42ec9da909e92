/*
 * Builds SavedSearchRepository instances. Each get() creates a new one and fills both the api and
 * the manager from their providers at that moment.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.manager.SearchKeysManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SavedSearchRepositoryFactory implements Factory<SavedSearchRepository> {
    private Provider<SavedSearchApi> apiProvider;
    
    private Provider<SearchKeysManager> managerProvider;
    
    public SavedSearchRepositoryFactory(Provider<SavedSearchApi> apiProvider, Provider<SearchKeysManager> managerProvider) {
        this.apiProvider = apiProvider;
        this.managerProvider = managerProvider;
    }
    
    @Override public SavedSearchRepository get() {
        return create(apiProvider, managerProvider);
    }
    
    public static SavedSearchRepository create(Provider<SavedSearchApi> apiProvider, Provider<SearchKeysManager> managerProvider) {
        SavedSearchRepository instance = new SavedSearchRepository();
        // The api is set before the manager, but neither depends on the other, because both are
        // plain field assignments through the injector.
        SavedSearchRepositoryInjector.injectApi(instance, apiProvider.get());
        SavedSearchRepositoryInjector.injectManager(instance, managerProvider.get());
        return instance;
    }
    
    /**
     * Returns a repository whose api and manager stay null, so every method on it fails until
     * SavedSearchRepositoryInjector sets both fields.
     */
    public static SavedSearchRepository create() {
        return new SavedSearchRepository();
    }
}

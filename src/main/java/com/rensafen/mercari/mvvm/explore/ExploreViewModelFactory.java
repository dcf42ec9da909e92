/*
 * Dagger factory that creates a new ExploreViewModel on each request and injects its repository
 * from a provider.
 */
package com.rensafen.mercari.mvvm.explore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExploreViewModelFactory implements Factory<ExploreViewModel> {
    private Provider<ExploreRepository> repositoryProvider;

    public ExploreViewModelFactory(Provider<ExploreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public ExploreViewModel get() {
        return createViewModel();
    }

    public ExploreViewModel createViewModel() {
        // Each call asks the provider again, so whether view models share a repository depends on
        // that provider.
        return newInstance(repositoryProvider);
    }

    public static ExploreViewModel newInstance(
            Provider<ExploreRepository> repositoryProvider) {
        ExploreViewModel instance = new ExploreViewModel();
        ExploreViewModelInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    /**
     * The repository stays null, so every load method throws until one is injected.
     */
    public static ExploreViewModel newEmptyInstance() {
        return new ExploreViewModel();
    }
}

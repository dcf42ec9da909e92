/*
 * Dagger factory for RootCategoryProvider. get and newInstance build a provider and field-inject a
 * repository taken from the Provider at that moment, so each call yields a new provider.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

public final class RootCategoryProviderFactory implements dagger.internal.Factory {
    private javax.inject.Provider<RootCategoryRepository> repositoryProvider;

    public RootCategoryProviderFactory(javax.inject.Provider<RootCategoryRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public RootCategoryProvider get() {
        return newInstance(repositoryProvider);
    }

    public static RootCategoryProvider newInstance(javax.inject.Provider<RootCategoryRepository> repositoryProvider) {
        RootCategoryProvider instance = new RootCategoryProvider();
        RootCategoryProviderInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    /**
     * Builds a provider with no repository set, so getCategories throws NullPointerException until
     * one is injected.
     */
    public static RootCategoryProvider create() {
        return new RootCategoryProvider();
    }
}

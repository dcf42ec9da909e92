package com.rensafen.mercari.feature.browsing.rootcategory;

public final class RootCategoryProviderFactory implements dagger.a.c {
    private javax.a.a_2<RootCategoryRepository> repositoryProvider;

    /**
     * Returns the same provider that get() builds, typed as Object.
     */
    @Override
    public Object c() {
        return get();
    }

    /**
     * Builds a new provider on every call; nothing is cached.
     */
    public RootCategoryProvider get() {
        return newInstance(repositoryProvider);
    }

    public static RootCategoryProvider newInstance(javax.a.a_2<RootCategoryRepository> repositoryProvider) {
        RootCategoryProvider instance = new RootCategoryProvider();
        RootCategoryProviderInjector.injectRepository(instance, repositoryProvider.c());
        return instance;
    }

    /**
     * Returns a provider with no repository set; getCategories() on it throws until
     * injectRepository runs.
     */
    public static RootCategoryProvider create() {
        return new RootCategoryProvider();
    }
}

/*
 * Assigns the package-private repository field directly, which completes a RootCategoryProvider
 * built by the factory.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

public final class RootCategoryProviderInjector {
    public static void injectRepository(RootCategoryProvider instance, RootCategoryRepository repository) {
        instance.repository = repository;
    }
}

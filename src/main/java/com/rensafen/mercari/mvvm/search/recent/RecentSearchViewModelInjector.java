/*
 * Assigns the view model's package-private repository field directly for dependency injection.
 */
package com.rensafen.mercari.mvvm.search.recent;

public final class RecentSearchViewModelInjector {
    public static void injectRepository(RecentSearchViewModel instance, RecentSearchRepository repository) {
        instance.repository = repository;
    }
}

/*
 * Sets the package-private repository field of HomeFilterViewModel on an instance that already
 * exists.
 */
package com.rensafen.mercari.feature.homefilter;

public final class HomeFilterViewModelInjector {
        public static void injectRepository(HomeFilterViewModel instance, HomeFilterRepository repository) {
                instance.repository = repository;
        }
}

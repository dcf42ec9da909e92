/*
 * Dagger-style factory for HomeFilterRepository. Each get creates a new repository and sets its
 * preferences field from the provider through the injector.
 */
package com.rensafen.mercari.feature.homefilter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeFilterRepositoryFactory implements Factory<HomeFilterRepository> {
        private Provider<HomeFilterPreferences> provider;

        public HomeFilterRepositoryFactory(Provider<HomeFilterPreferences> provider) {
                this.provider = provider;
        }

        @Override
        public HomeFilterRepository get() {
                return createFilterRepository(provider);
        }

        public static HomeFilterRepository createFilterRepository(Provider<HomeFilterPreferences> provider) {
                HomeFilterRepository instance = newInstance();
                HomeFilterRepositoryInjector.injectPreferences(instance, provider.get());
                return instance;
        }

        public static HomeFilterRepository newInstance() {
                return new HomeFilterRepository();
        }
}

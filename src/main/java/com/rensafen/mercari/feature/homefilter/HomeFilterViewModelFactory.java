/*
 * Dagger-style factory for HomeFilterViewModel. Each get creates a new view model and sets its
 * repository field from the provider through the injector.
 */
package com.rensafen.mercari.feature.homefilter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeFilterViewModelFactory implements Factory<HomeFilterViewModel> {
        private Provider<HomeFilterRepository> provider;

        public HomeFilterViewModelFactory(Provider<HomeFilterRepository> provider) {
                this.provider = provider;
        }

        @Override
        public HomeFilterViewModel get() {
                return createViewModel(provider);
        }

        public static HomeFilterViewModel createViewModel(Provider<HomeFilterRepository> provider) {
                HomeFilterViewModel instance = newInstance();
                HomeFilterViewModelInjector.injectRepository(instance, provider.get());
                return instance;
        }

        public static HomeFilterViewModel newInstance() {
                return new HomeFilterViewModel();
        }
}

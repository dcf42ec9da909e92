/*
 * Dagger-style factory for HomeFilterPreferences. Each get builds a new instance with the
 * no-argument constructor and then fills its prefs field from the provider through the injector.
 * The static helpers let the same steps run without a factory instance.
 */
package com.rensafen.mercari.feature.homefilter;

import com.rensafen.mercari.draft.PreferenceStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeFilterPreferencesFactory implements Factory<HomeFilterPreferences> {
        private final Provider<PreferenceStore> prefsProvider;

        public HomeFilterPreferencesFactory(Provider<PreferenceStore> prefsProvider) {
                this.prefsProvider = prefsProvider;
        }

        @Override
        public HomeFilterPreferences get() {
                return createFilterPreferences(prefsProvider);
        }

        /**
         * The provider is asked for a PreferenceStore once per instance created.
         */
        public static HomeFilterPreferences createFilterPreferences(Provider<PreferenceStore> prefsProvider) {
                HomeFilterPreferences instance = newInstance();
                HomeFilterPreferencesInjector.injectPrefs(instance, prefsProvider.get());
                return instance;
        }

        public static HomeFilterPreferencesFactory create(Provider<PreferenceStore> prefsProvider) {
                return new HomeFilterPreferencesFactory(prefsProvider);
        }

        public static HomeFilterPreferences newInstance() {
                return new HomeFilterPreferences();
        }
}

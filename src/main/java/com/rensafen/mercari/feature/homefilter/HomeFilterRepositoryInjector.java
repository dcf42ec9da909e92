/*
 * Sets the package-private preferences field of HomeFilterRepository on an instance that already
 * exists.
 */
package com.rensafen.mercari.feature.homefilter;

public final class HomeFilterRepositoryInjector {
        public static void injectPreferences(HomeFilterRepository instance, HomeFilterPreferences preferences) {
                instance.preferences = preferences;
        }
}

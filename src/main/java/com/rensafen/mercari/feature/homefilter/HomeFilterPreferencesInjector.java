/*
 * Sets the package-private prefs field of HomeFilterPreferences on an instance that has already
 * been built.
 */
package com.rensafen.mercari.feature.homefilter;

import com.rensafen.mercari.draft.PreferenceStore;

public final class HomeFilterPreferencesInjector {
        public static void injectPrefs(HomeFilterPreferences instance, PreferenceStore prefs) {
                instance.prefs = prefs;
        }
}

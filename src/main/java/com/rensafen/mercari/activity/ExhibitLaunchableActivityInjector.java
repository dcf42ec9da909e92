/*
 * Two setters that store PreferenceStore instances in an ExhibitLaunchableActivity. Because both
 * take the same type, only the setter chosen decides whether exhibitPreference or commonPreference
 * is filled.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.draft.PreferenceStore;

public final class ExhibitLaunchableActivityInjector {

  public static void injectExhibitPreference(ExhibitLaunchableActivity activity, PreferenceStore exhibitPreference) {
    activity.exhibitPreference =
        exhibitPreference;
  }

  public static void injectCommonPreference(ExhibitLaunchableActivity activity, PreferenceStore commonPreference) {
    activity.commonPreference =
        commonPreference;
  }
}

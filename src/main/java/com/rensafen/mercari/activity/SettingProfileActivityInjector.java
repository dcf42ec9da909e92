/*
 * Assigns the given PreferenceStore to the preferences field of a SettingProfileActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.draft.PreferenceStore;

public final class SettingProfileActivityInjector {

  public static void injectPreferences(SettingProfileActivity activity, PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }
}

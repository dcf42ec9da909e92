/*
 * Static setters that write four dependencies into a LauncherActivity, each as a direct field
 * assignment without checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.items.detail.ItemDetailRequester;
import com.rensafen.mercari.draft.PreferenceStore;

public final class LauncherActivityInjector {

  /**
   * The parameter is named storage, but it fills the preferences field.
   */
  public static void injectPreferences(LauncherActivity activity, PreferenceStore storage) {
    activity.preferences =
        storage;
  }

  /**
   * The ItemDetailRequester passed as presenter goes into itemDetailRequester.
   */
  public static void injectItemDetailRepository(
      LauncherActivity activity,
      ItemDetailRequester presenter) {
    activity.itemDetailRequester =
        presenter;
  }

  public static void injectSettings(LauncherActivity activity, ExperimentLoadPresenter settings) {
    activity.settings =
        settings;
  }

  /**
   * The ExperimentApi is stored in experimentManager.
   */
  public static void injectRepository(LauncherActivity activity, ExperimentApi experiments) {
    activity.experimentManager =
        experiments;
  }
}

/*
 * Static setters that write a preference store, an experiment load presenter and an experiment API
 * into fields of a DynamicLinkActivity, one direct assignment per call.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.draft.PreferenceStore;

public final class DynamicLinkActivityInjector {

  public static void injectPreferences(DynamicLinkActivity activity, PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }

  public static void injectSettings(DynamicLinkActivity activity, ExperimentLoadPresenter settings) {
    // The presenter goes into the field named sessionStore.
    activity.sessionStore =
        settings;
  }

  public static void injectRepository(DynamicLinkActivity activity, ExperimentApi experiments) {
    activity.experimentManager =
        experiments;
  }
}

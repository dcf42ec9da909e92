/*
 * Assigns the given PreferenceStore to the storage field of an IntroOnBoardingActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.draft.PreferenceStore;

public final class IntroOnBoardingActivityInjector {

  public static void injectStorage(IntroOnBoardingActivity activity, PreferenceStore storage) {
    activity.storage =
        storage;
  }
}

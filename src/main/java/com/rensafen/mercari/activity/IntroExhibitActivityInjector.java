/*
 * Assigns the given PreferenceStore to the storage field of an IntroExhibitActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.draft.PreferenceStore;

public final class IntroExhibitActivityInjector {

  public static void injectStorage(IntroExhibitActivity activity, PreferenceStore storage) {
    activity.storage =
        storage;
  }
}

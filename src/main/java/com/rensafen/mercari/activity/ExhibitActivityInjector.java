/*
 * Static setters that fill the dependency fields of an ExhibitActivity, one direct assignment per
 * call. Two fields take a PreferenceStore and two take a CacheStorage. Only the setter that is
 * called decides which of the pair receives the instance, so passing a store to the wrong setter
 * still compiles but fills the other field.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.photo.CacheStorage;

public final class ExhibitActivityInjector {

  public static void injectAuth(ExhibitActivity activity, Auth auth) {
    activity.auth =
        auth;
  }

  public static void injectPreferences(ExhibitActivity activity, PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }

  public static void injectPhotoStorage(ExhibitActivity activity, CacheStorage photoStorage) {
    activity.photoStorage =
        photoStorage;
  }

  /**
   * This fills draftStore, separate from preferences above.
   */
  public static void injectDraftStore(
      ExhibitActivity activity,
      PreferenceStore draftStore) {
    activity.draftStore =
        draftStore;
  }

  /**
   * This fills trimStorage, separate from photoStorage above.
   */
  public static void injectTrimStorage(ExhibitActivity activity, CacheStorage trimStorage) {
    activity.trimStorage =
        trimStorage;
  }
}

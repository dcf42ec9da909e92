/*
 * Static setters that fill six fields of a MultiModePhotoPickerActivity, each with one direct
 * assignment and no required order between them.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.UriHandler;

public final class MultiModePhotoPickerActivityInjector {

  public static void injectPreferences(
      MultiModePhotoPickerActivity activity,
      PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }

  /**
   * Three setters here take a CacheStorage. Which of photoStorage, trimStorage or eventTracker
   * receives the instance depends only on the setter called, so mixing them up still compiles.
   */
  public static void injectPhotoStorage(
      MultiModePhotoPickerActivity activity,
      CacheStorage photoStorage) {
    activity.photoStorage =
        photoStorage;
  }

  public static void injectTrimStorage(
      MultiModePhotoPickerActivity activity,
      CacheStorage trimStorage) {
    activity.trimStorage =
        trimStorage;
  }

  public static void injectEventTracker(
      MultiModePhotoPickerActivity activity,
      CacheStorage eventTracker) {
    activity.eventTracker =
        eventTracker;
  }

  /**
   * The ImageSizeConfig is kept in cameraHelper.
   */
  public static void injectCameraHelper(
      MultiModePhotoPickerActivity activity,
      ImageSizeConfig cameraHelper) {
    activity.cameraHelper =
        cameraHelper;
  }

  /**
   * A UriHandler fills the field featureFlags.
   */
  public static void injectFeatureFlags(
      MultiModePhotoPickerActivity activity,
      UriHandler featureFlags) {
    activity.featureFlags =
        featureFlags;
  }
}

package com.rensafen.mercari.activity;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.UriHandler;

/**
 * Three fields take a CacheStorage, and the compiler cannot tell them apart, so each method must
 * receive its intended instance.
 */
public final class MultiModePhotoPickerActivityInjector {

  public static void injectPreferences(
      MultiModePhotoPickerActivity activity,
      PreferenceStore storage) {
    activity.preferences =
        storage;
  }

  public static void injectPhotoStorage(
      MultiModePhotoPickerActivity activity,
      CacheStorage photoCacheManager) {
    activity.photoStorage =
        photoCacheManager;
  }

  /**
   * This fills trimStorage.
   */
  public static void injectTrimStorage(
      MultiModePhotoPickerActivity activity,
      CacheStorage amazonManager) {
    activity.trimStorage =
        amazonManager;
  }

  /**
   * The CacheStorage passed here is stored in the field named eventTracker.
   */
  public static void injectEventTracker(
      MultiModePhotoPickerActivity activity,
      CacheStorage amazonManager) {
    activity.eventTracker =
        amazonManager;
  }

  public static void injectCameraHelper(
      MultiModePhotoPickerActivity activity,
      ImageSizeConfig cameraHelper) {
    activity.cameraHelper =
        cameraHelper;
  }

  /**
   * The UriHandler is stored in featureFlags.
   */
  public static void injectFeatureFlags(
      MultiModePhotoPickerActivity activity,
      UriHandler photoTrimFeature) {
    activity.featureFlags =
        photoTrimFeature;
  }
}

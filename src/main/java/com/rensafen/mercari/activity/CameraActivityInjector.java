/*
 * Static setters that place a camera size configuration, an image fetcher and a cache storage into
 * fields of a CameraActivity. Each one writes a single field and returns nothing, so they can be
 * called in any order.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;

public final class CameraActivityInjector {

  public static void injectCameraConfig(CameraActivity activity, ImageSizeConfig cameraConfig) {
    activity.cameraConfig =
        cameraConfig;
  }

  public static void injectImageFetcher(CameraActivity activity, ImageFetcher imageFetcher) {
    activity.imageFetcher =
        imageFetcher;
  }

  public static void injectImageStorage(CameraActivity activity, CacheStorage imageStorage) {
    activity.imageStorage =
        imageStorage;
  }
}

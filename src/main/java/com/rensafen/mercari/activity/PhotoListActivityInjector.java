/*
 * Static setters that write a camera size configuration, an image fetcher and a cache storage into
 * a PhotoListActivity, one field per call.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;

public final class PhotoListActivityInjector {

  public static void injectCameraHelper(PhotoListActivity activity, ImageSizeConfig cameraHelper) {
    activity.cameraHelper =
        cameraHelper;
  }

  public static void injectImageFetcher(PhotoListActivity activity, ImageFetcher imageFetcher) {
    activity.imageFetcher =
        imageFetcher;
  }

  /**
   * The CacheStorage is held in the field imageSource.
   */
  public static void injectImageSource(PhotoListActivity activity, CacheStorage imageSource) {
    activity.imageSource =
        imageSource;
  }
}

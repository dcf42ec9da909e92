/*
 * Assigns the given CacheStorage to the imageCache field of a MultiModeTrimmingActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.photo.CacheStorage;

public final class MultiModeTrimmingActivityInjector {

  public static void injectImageCache(
      MultiModeTrimmingActivity activity,
      CacheStorage imageCache) {
    activity.imageCache =
        imageCache;
  }
}

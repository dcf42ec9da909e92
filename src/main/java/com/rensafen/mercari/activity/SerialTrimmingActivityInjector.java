/*
 * Assigns the given CacheStorage to the photoOptions field of a SerialTrimmingActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.photo.CacheStorage;

public final class SerialTrimmingActivityInjector {

  public static void injectPhotoOptions(
      SerialTrimmingActivity activity,
      CacheStorage photoOptions) {
    activity.photoOptions =
        photoOptions;
  }
}

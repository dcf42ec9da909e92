/*
 * Assigns the given CacheStorage to the photoStorage field of a NickNameRegisterActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.photo.CacheStorage;

public final class NickNameRegisterActivityInjector {

  public static void injectPhotoStorage(
      NickNameRegisterActivity activity,
      CacheStorage photoStorage) {
    activity.photoStorage =
        photoStorage;
  }
}

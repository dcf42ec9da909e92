/*
 * Stores the given UriHandler in the photoEditFeature field of a ShowPhotoEditActivity, without
 * checks.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.ui.UriHandler;

public final class ShowPhotoEditActivityInjector {

  public static void injectPhotoEditFeature(ShowPhotoEditActivity activity, UriHandler photoEditFeature) {
    activity.photoEditFeature =
        photoEditFeature;
  }
}

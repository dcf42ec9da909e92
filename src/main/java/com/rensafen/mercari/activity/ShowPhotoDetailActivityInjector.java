/*
 * Stores the given UriHandler in the photoEditFeature field of a ShowPhotoDetailActivity, with no
 * checks made.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.ui.UriHandler;

public final class ShowPhotoDetailActivityInjector {

  public static void injectPhotoEditFeature(
      ShowPhotoDetailActivity activity,
      UriHandler photoEditFeature) {
    activity.photoEditFeature =
        photoEditFeature;
  }
}

/*
 * Assigns collaborators into the package-visible fields of a ThisApplication instance, with one
 * method per field, so the application can receive them after it is constructed. Each call
 * replaces the earlier value, and the AdjustIdUpdater goes into the field named cacheController.
 */
package com.rensafen.mercari;

import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.log.adjust.AdjustIdUpdater;
import com.rensafen.mercari.draft.PreferenceStore;

import okhttp3.OkHttpClient;

public final class ThisApplicationInjector {
  public static void injectImageFetcher(ThisApplication instance, ImageFetcher imageFetcher) {
    instance.imageFetcher = imageFetcher;
  }

  public static void injectPreferenceStore(ThisApplication instance, PreferenceStore preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectHttpClient(ThisApplication instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void injectAdjustIdUpdater(ThisApplication instance,
      AdjustIdUpdater adjustIdUpdater) {
    instance.cacheController = adjustIdUpdater;
  }
}

package com.rensafen.mercari;

import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.log.adjust.AdjustIdUpdater;
import com.rensafen.mercari.draft.PreferenceStore;

import okhttp3.OkHttpClient;

/**
 * Sets ThisApplication fields directly; each call replaces what the field held before.
 */
public final class ThisApplicationInjector {
  public static void injectImageFetcher(ThisApplication instance, ImageFetcher fetcher) {
    instance.imageFetcher = fetcher;
  }

  public static void injectPreferenceStore(ThisApplication instance, PreferenceStore config) {
    instance.preferenceStore = config;
  }

  public static void injectHttpClient(ThisApplication instance, OkHttpClient client) {
    instance.httpClient = client;
  }

  public static void injectAdjustIdUpdater(ThisApplication instance,
      AdjustIdUpdater adjustIdUpdater) {
    // The updater is stored in the cacheController field.
    instance.cacheController = adjustIdUpdater;
  }
}

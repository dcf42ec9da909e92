/*
 * Static setters that each fill one dependency field of an ItemDetailActivity2B. Each is a plain
 * field write with no null check, so a null argument leaves the field null. Calling the same
 * setter twice keeps only the last value, and the setters may be called in any order.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.items.detail.ItemDetailRequester;
import com.rensafen.mercari.draft.PreferenceStore;

public final class ItemDetailActivity2BInjector {

  public static void injectAuth(ItemDetailActivity2B activity, Auth auth) {
    activity.auth =
        auth;
  }

  public static void injectErrorHandler(ItemDetailActivity2B activity, ErrorHandler errorHandler) {
    activity.errorHandler =
        errorHandler;
  }

  public static void injectItemDetailRequester(
      ItemDetailActivity2B activity,
      ItemDetailRequester itemDetailRequester) {
    activity.itemDetailRequester =
        itemDetailRequester;
  }

  public static void injectRepository(ItemDetailActivity2B activity, ExperimentApi repository) {
    activity.repository =
        repository;
  }

  public static void injectPreferences(ItemDetailActivity2B activity, PreferenceStore preferences) {
    activity.preferences =
        preferences;
  }
}

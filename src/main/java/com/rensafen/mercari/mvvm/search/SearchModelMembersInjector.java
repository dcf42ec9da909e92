/*
 * Static setters that assign each of SearchModel's package-private dependency fields, used by
 * SearchModelFactory after construction; each overwrites the field with no null check, replacing
 * the dependency for later calls.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.lang.StringCache;
import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;

public final class SearchModelMembersInjector {
  
  public static void injectApi(SearchModel instance, SearchRepository value) {
    instance.api = value;
  }

  
  public static void injectKeyManager(SearchModel instance, SearchHistoryManager value) {
    instance.keyManager = value;
  }

  
  public static void injectHistoryManager(SearchModel instance, SearchKeysManager value) {
    instance.historyManager = value;
  }

  
  public static void injectStorage(SearchModel instance, StringCache value) {
    instance.storage = value;
  }

}

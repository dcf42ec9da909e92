/*
 * Assigns ExploreRepository's package-private dependency fields directly; the repository factory
 * calls all three once, right after construction.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;

/**
 * Field injector for {@link ExploreRepository}.
 */
public final class ExploreRepositoryInjector {
  /**
   * No null check: a null value simply leaves the field null.
   */
  public static void injectApi(ExploreRepository instance, ExploreApi api) {
    instance.api = api;;
  }

  public static void injectSearchKeysSelector(ExploreRepository instance,
      SearchHistoryManager searchKeysSelector) {
    instance.searchKeysSelector = searchKeysSelector;;
  }

  public static void injectKeysStore(ExploreRepository instance, SearchKeysManager keysStore) {
    instance.keysStore = keysStore;;
  }
}

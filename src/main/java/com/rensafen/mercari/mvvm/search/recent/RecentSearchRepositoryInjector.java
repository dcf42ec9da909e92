/*
 * Assigns the repository's package-private searchKeysManager field, which no constructor or setter
 * of the repository sets.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.manager.SearchHistoryManager;

public final class RecentSearchRepositoryInjector {
    public static void injectSearchHistoryManager(RecentSearchRepository instance, SearchHistoryManager searchKeysManager) {
        instance.searchKeysManager = searchKeysManager;
    }
}

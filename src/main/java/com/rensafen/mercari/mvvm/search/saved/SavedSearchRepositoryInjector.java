/*
 * Assigns the repository's package-private api and manager fields directly, since the repository
 * has no constructor or setter for them.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.manager.SearchKeysManager;

public final class SavedSearchRepositoryInjector {
    public static void injectApi(SavedSearchRepository instance, SavedSearchApi api) {
        instance.api = api;
    }
    
    public static void injectManager(SavedSearchRepository instance, SearchKeysManager manager) {
        instance.manager = manager;
    }
}

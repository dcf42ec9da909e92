/*
 * Exposes the search history manager's list to the view model as single-value Observables.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

import rx.Observable;

public class RecentSearchRepository {

    SearchHistoryManager searchKeysManager;

    /**
     * The manager is read, and in deleteRecentSearch also written, when the method is called
     * rather than when the result is subscribed. Observable.just only re-emits that snapshot.
     */
    public Observable<List<SearchKeys>> getRecentSearchKeys() {
        return Observable.just(searchKeysManager.getHistory());
    }

    public Observable<List<SearchKeys>> deleteRecentSearch(SearchKeys keys) {
        searchKeysManager.deleteSearch(keys);
        return Observable.just(searchKeysManager.getHistory());
    }
}

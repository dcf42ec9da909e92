/*
 * Loads and deletes recent searches through the repository and republishes each resulting list on
 * results2, which the fragment observes. Errors from either call go to empty handlers. As a
 * result, results2 never carries an error or a completion; a failed call simply emits nothing.
 */
package com.rensafen.mercari.mvvm.search.recent;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.repository.ReplayRepository;

import java.util.List;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class RecentSearchViewModel extends ReplayRepository {

    RecentSearchRepository repository;

    public PublishSubject<List<SearchKeys>> results2 = PublishSubject.create();

    /**
     * Holds the load and delete subscriptions. clearSubscriptions, called from the fragment's
     * onPause, drops them and leaves the composite reusable.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public RecentSearchViewModel() {

    }

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    public void loadRecentSearches() {
        subscriptions.add(repository.getRecentSearchKeys().subscribe(this::publishRecentSearchKeys, RecentSearchViewModel::ignoreLoadError));
    }

    /**
     * Raw List parameter, so the repository's List<SearchKeys> passes through unchecked.
     */
    private void publishRecentSearchKeys(List searchKeys) {
        results2.onNext(searchKeys);
    }

    public void removeSearchKeys(SearchKeys keys) {
        subscriptions.add(repository.deleteRecentSearch(keys).subscribe(this::publishRemainingKeys, RecentSearchViewModel::ignoreRemoveError));
    }

    private void publishRemainingKeys(List remainingSearchKeys) {
        results2.onNext(remainingSearchKeys);
    }

    private static void ignoreRemoveError(Throwable remainingSearchKeys) {
    }

    private static void ignoreLoadError(Throwable searchKeys) {
    }
}

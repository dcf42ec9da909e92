/*
 * Publishes saved search keys to observers through keysSubject. loadSavedSearchKeys and search
 * each subscribe to a call on the injected SavedSearchRepository and push the emitted list into
 * that subject. clear() cancels any subscription still pending. useCase has to be set through
 * SavedSearchPresenterInjector before either call.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.repository.ReplayRepository;

import java.util.List;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class SavedSearchPresenter extends ReplayRepository {
    SavedSearchRepository useCase;

    /**
     * A PublishSubject, so a subscriber only receives lists emitted after it subscribes; an
     * earlier load is not replayed to it.
     */
    public PublishSubject<List<SearchKeys>> keysSubject = PublishSubject.create();

    private CompositeSubscription subscriptions = new CompositeSubscription();


    public void clear() {
        subscriptions.clear();
    }

    public void loadSavedSearchKeys() {
        subscriptions.add(useCase.getSavedSearchKeys().subscribe(this::emitLoadedKeys, SavedSearchPresenter::ignoreLoadError));
    }

    private void emitLoadedKeys(List<SearchKeys> keys) {
        keysSubject.onNext(keys);
    }

    private static void ignoreLoadError(Throwable throwable) {

    }

    public void search(SearchKeys keyToSearch) {
        subscriptions.add(useCase.deleteSavedSearch(keyToSearch).subscribe(this::emitSearchResults, SavedSearchPresenter::ignoreSearchError));
    }

    private static void ignoreSearchError(Throwable throwable) {

    }

    private void emitSearchResults(List<SearchKeys> keys) {
        keysSubject.onNext(keys);
    }
}

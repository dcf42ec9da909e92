/*
 * Exposes the repository's paging LiveData to the fragment and handles like toggles
 * optimistically. The local saved flag and like count change first, then the API call runs, and
 * the change is reverted when the call fails or returns an unsuccessful result. Every local change
 * is published through itemUpdates so that the fragment can redraw that cell. dispose cancels
 * pending calls and invalidates the repository.
 */
package com.rensafen.mercari.feature.savedsheet;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.PagedList;

import com.rensafen.mercari.feature.savedsheet.repository.NetworkState;
import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetRepository;
import com.rensafen.mercari.models.ApiResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SavedSheetViewModel extends ViewModel {

    /**
     * These starting values are replaced in the constructor by the repository's own LiveData
     * objects.
     */
    public LiveData<NetworkState> afterState = new MutableLiveData<>();
    public LiveData<NetworkState> initialState = new MutableLiveData<>();
    public LiveData<Boolean> emptyState = new MutableLiveData<>();
    public LiveData<PagedList<SavedItem>> items;
    public MutableLiveData<SavedItem> itemUpdates = new MutableLiveData<>();

    /**
     * Holds the in-flight like and unlike subscriptions so that dispose can cancel them together.
     */
    private CompositeSubscription disposables = new CompositeSubscription();

    SavedSheetRepository repository;

    public SavedSheetViewModel(SavedSheetRepository repository) {
        this.repository = repository;

        afterState = repository.afterState;
        initialState = repository.initialState;
        emptyState = repository.emptyState;
        items = repository.pagedList;
    }

    /**
     * Also invalidates the repository. The fragment calls this when it is destroyed.
     */
    public void dispose() {
        // Clearing first means that a reply arriving later cannot run a rollback after teardown.
        disposables.clear();
        repository.invalidate();
    }

    public void refresh() {
        repository.retry();
    }

    /**
     * The current flag chooses the direction, so a saved item is unsaved and an unsaved item is
     * saved.
     */
    public void toggleSaved(final SavedItem item) {
        if (item.saved) {
            unsave(item);
        }
        else {
            save(item);
        }
    }

    private void save(final SavedItem item) {
        setSaved(item, true);

        // The result is observed on the main thread, so any rollback happens there.
        disposables.add(repository.addLike(item.itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> onSaveSuccess(item, c), e -> onSaveError(item, e)));
    }

    private void onSaveSuccess(SavedItem item, ApiResult result) {
        if (!result.isSuccessful()) {
            // set back to unsaved when result was unsuccessful
            setSaved(item, false);
        }
    }

    private void onSaveError(SavedItem item, Throwable e) {
        setSaved(item, false);
    }

    private void unsave(final SavedItem item) {
        setSaved(item, false);

        disposables.add(repository.removeLike(item.itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> onUnsaveSuccess(item, r), e -> onUnsaveError(item, e)));
    }

    private void onUnsaveSuccess(SavedItem item, ApiResult result) {
        if (!result.isSuccessful()) {
            // set back to saved when result was unsuccessful
            setSaved(item, true);
        }
    }

    private void onUnsaveError(SavedItem item, Throwable e) {
        setSaved(item, true);
    }

    /**
     * Moves numLikes together with the flag, so a like count of 5 becomes 6 on save and goes back
     * to 5 on rollback. postValue allows calls from any thread.
     */
    public void setSaved(SavedItem item, boolean saved) {
        item.saved = saved;
        if (saved)
            item.numLikes++;
        else
            item.numLikes--;

        itemUpdates.postValue(item);
    }
}

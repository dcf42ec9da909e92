/*
 * Pages the likes history into the paging library, keyed by each item's pager id. The initial load
 * fetches the first page. Each later load asks for items after the last item's key, but only while
 * the server's has_next flag stays true. Progress for both kinds of load, and whether the first
 * page came back empty, are published through LiveData for the UI. Every request subscription is
 * collected so that all of them can be cancelled together.
 */
package com.rensafen.mercari.feature.savedsheet.repository;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.savedsheet.LikeApi;
import com.rensafen.mercari.feature.savedsheet.SavedItem;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class SavedSheetDataSource extends ItemKeyedDataSource<String, SavedItem> {
    public MutableLiveData<NetworkState> afterState = new MutableLiveData<>();
    public MutableLiveData<NetworkState> initialState = new MutableLiveData<>();
    public MutableLiveData<Boolean> emptyState = new MutableLiveData<>();

    private LikeApi repository;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Counts successful follow-up pages since the last initial load; it is reset to 0 there, so
     * the first later page is logged as page 1.
     */
    private int page = 0;
    /**
     * Starts false, so on a fresh source loadAfter does nothing until a successful initial
     * response sets it from meta.has_next.
     */
    private boolean hasNext = false;

    public SavedSheetDataSource(LikeApi repository) {
        this.repository = repository;
    }


    @Override
    public void loadInitial(ItemKeyedDataSource.LoadInitialParams<String> params,
                            ItemKeyedDataSource.LoadInitialCallback<SavedItem> callback) {
        // postValue works from any thread, so it does not matter which thread the paging library
        // or the subscription calls from.
        initialState.postValue(NetworkState.RUNNING);
        subscriptions.add(
                repository.getLikesHistory(params.requestedLoadSize)
                        .subscribe(result -> this.onInitialLoaded(callback, result),
                                this::onInitialError)
        );
    }

    private void onInitialLoaded(ItemKeyedDataSource.LoadInitialCallback callback, ApiResult result) {
        if (result.isSuccessful()) {
            hasNext = result.getJson().optJSONObject("meta").optBoolean("has_next");
            List<SavedItem> list = SavedItem.parseList(result.getJson().optJSONArray("data"));
            callback.onResult(list);
            // Only a successful response with an empty data array sets the empty state to true; an
            // unsuccessful result or an error posts false.
            emptyState.postValue(list.isEmpty());
            page = 0;
        } else {
            emptyState.postValue(false);
        }
        initialState.postValue(NetworkState.SUCCESS);
    }

    private void onInitialError(Throwable error) {
        initialState.postValue(NetworkState.failed(error));
        emptyState.postValue(false);
    }

    // Loads the following page; skipped once the server reports no further items
    @Override
    public void loadAfter(ItemKeyedDataSource.LoadParams<String> params,
                  ItemKeyedDataSource.LoadCallback<SavedItem> callback) {
        if (!hasNext) {
            return;
        }

        afterState.postValue(NetworkState.RUNNING);
        subscriptions.add(
                repository.getLikesHistoryAfter(params.key, params.requestedLoadSize)
                        .subscribe(result -> this.onRangeLoaded(callback, result),
                                this::onError)
        );
    }

    @Override
    public void loadBefore(ItemKeyedDataSource.LoadParams<String> params,
                  ItemKeyedDataSource.LoadCallback<SavedItem> callback) {
    }

    private void onRangeLoaded(ItemKeyedDataSource.LoadCallback callback, ApiResult result) {
        if (result.isSuccessful()) {
            hasNext = result.getJson().optJSONObject("meta").optBoolean("has_next");
            callback.onResult(SavedItem.parseList(result.getJson().optJSONArray("data")));
            // Example: after an initial load, two successful later pages log page values 1 and 2.
            page++;
            Puree.send(LogEvent.newBuilder("saved", "saved_load_items").setPage(page).build());
        }
        afterState.postValue(NetworkState.SUCCESS);
    }

    private void onError(Throwable error) {
        afterState.postValue(NetworkState.failed(error));
    }

    @Override
    public String getKey(SavedItem savedItem) {
        // The paging library passes this key of the last loaded item to loadAfter as params.key.
        return savedItem.pagerId;
    }

    public void clearSubscriptions() {
        // clear unsubscribes every pending request but leaves the composite usable for later
        // loads.
        subscriptions.clear();
    }
}

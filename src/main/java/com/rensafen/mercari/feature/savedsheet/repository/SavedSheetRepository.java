/*
 * Builds the saved-items paged list over SavedSheetDataSourceFactory and exposes the current
 * source's initial, after and empty states. The constructor does all setup in order: config,
 * factory, an eagerly created source, the paged list on the shared pool, then the three
 * switchMapped states. invalidate clears the current source's subscriptions, while retry
 * invalidates that source so the paged list builds and loads a new one. addLike and removeLike
 * pass straight to LikeApi.
 */
package com.rensafen.mercari.feature.savedsheet.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import com.rensafen.mercari.feature.savedsheet.LikeApi;
import com.rensafen.mercari.models.ApiResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;

public class SavedSheetRepository {

    /**
     * These starting values are replaced at the end of the constructor, so hold on to them only
     * after construction.
     */
    public LiveData<NetworkState> initialState = new MutableLiveData<>();
    public LiveData<NetworkState> afterState = new MutableLiveData<>();
    public LiveData<Boolean> emptyState = new MutableLiveData<>();

    public SavedSheetDataSourceFactory dataSourceFactory;
    public SavedSheetDataSource dataSource;
    public LiveData pagedList;

    /**
     * The same value is passed to both paging config calls below.
     */
    int pageSize = 60;
    LikeApi repository;

    /**
     * Static, so every instance of this repository shares one pool of five fixed threads.
     */
    private static final ExecutorService FETCH_EXECUTOR = Executors.newFixedThreadPool(5);

    public SavedSheetRepository(LikeApi repository) {
        this.repository = repository;

        // Placeholders are off, so the list grows only as pages arrive; page size and first-load
        // hint are both 60.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .setInitialLoadSizeHint(pageSize)
                .build();
        // These five threads are used by the paged list built below.
        ExecutorService executor = FETCH_EXECUTOR;

        dataSourceFactory = new SavedSheetDataSourceFactory(repository);
        // This call posts its own source to sourceLiveData. The paged list builder creates further
        // sources through the same factory.
        dataSource = (SavedSheetDataSource) dataSourceFactory.create();
        // The builder calls the factory again when the list is computed, so the source kept in
        // dataSource need not be the one the list loads from.
        pagedList = new LivePagedListBuilder<>(dataSourceFactory, config)
                .setFetchExecutor(executor)
                .build();

        // Each state is read from the source held in sourceLiveData, using the getters below.
        initialState = Transformations.switchMap(dataSourceFactory.sourceLiveData, SavedSheetRepository::getInitialState);
        // switchMap moves observers to each source the factory posts, so these LiveData keep
        // working after a retry.
        afterState = Transformations.switchMap(dataSourceFactory.sourceLiveData, SavedSheetRepository::getAfterState);
        emptyState = Transformations.switchMap(dataSourceFactory.sourceLiveData, SavedSheetRepository::getEmptyState);
    }

    private static LiveData getInitialState(SavedSheetDataSource source) {
        return source.initialState;
    }

    private static LiveData getAfterState(SavedSheetDataSource source) {
        return source.afterState;
    }

    private static LiveData getEmptyState(SavedSheetDataSource source) {
        return source.emptyState;
    }


    public void invalidate() {
        // Acts on whatever source sourceLiveData holds now, which the factory replaces each time
        // it creates one.
        dataSourceFactory.sourceLiveData.getValue().clearSubscriptions();
    }

    public void retry() {
        // Invalidating makes the paged list ask the factory for a fresh source; once it is posted,
        // the three states switch to it.
        dataSourceFactory.sourceLiveData.getValue().invalidate();
    }

    public Observable<ApiResult> addLike(String itemId) {
        return repository.addLike(itemId);
    }

    public Observable<ApiResult> removeLike(String itemId) {
        return repository.removeLike(itemId);
    }
}

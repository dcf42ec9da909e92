/*
 * Builds a paged list of user suggestions for one query, loading pages on the network executor.
 * Load state and the retry and refresh actions follow whichever data source the factory published
 * last.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.rensafen.mercari.api.endpoints.UserApi
import com.rensafen.mercari.feature.common.Listing
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

class UsersRepository (
    private val api: UserApi,
    private val networkScheduler: Executor,
    private val subscriptions: CompositeSubscription,
    private val moshi: Moshi
) {
    fun getPeopleSuggestionsForQuery(query: String, pageSize: Int): Listing<SearchSuggestionUser> {
        val suggestionsDataSourceFactory = UsersSuggestionsDataSourceFactory(api, query, networkScheduler, subscriptions, moshi)
        val pagedLiveData = LivePagedListBuilder(suggestionsDataSourceFactory, pageSize)
            .setFetchExecutor(networkScheduler)
            .build()

        // switchMap moves to each newly published source, so after a refresh the state comes from
        // the new source and not the invalidated one.
        val networkState = Transformations.switchMap(suggestionsDataSourceFactory.sourceLiveData) {
            it.networkState
        }

        val refreshState = Transformations.switchMap(suggestionsDataSourceFactory.sourceLiveData ) {
            it.initialState
        }

        // Both actions do nothing while the factory has not yet posted a source. invalidate makes
        // the paging library ask the factory for a fresh source.
        return Listing(
            pagedList = pagedLiveData,
            refreshState = refreshState,
            networkState = networkState,
            retry = {
                suggestionsDataSourceFactory.sourceLiveData.value?.retry()
            },
            refresh = {
                suggestionsDataSourceFactory.sourceLiveData.value?.invalidate()
            }
        )
    }

    /**
     * Ends the CompositeSubscription that was handed to every factory built here.
     */
    fun closeRepository() {
        subscriptions.unsubscribe()
    }
}

/*
 * getListing builds a new FeedDataSourceFactory and paged list and wraps them in a Listing whose
 * state LiveData switch to each source the factory makes. like and unlike pass straight to
 * HomeService. clear drops everything held in the shared CompositeSubscription.
 */
package com.rensafen.mercari.feature.homescreen.repository

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.rensafen.mercari.draft.PreferenceStore
import com.rensafen.mercari.feature.common.Listing
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences
import com.rensafen.mercari.feature.homescreen.HomeService
import com.rensafen.mercari.feature.homescreen.model.FeedElement
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

/**
 * Builds the paged home feed and sends likes. Pages are fetched on networkExecutor; the load
 * states follow whichever FeedDataSource the factory created last.
 */
class HomeRepository(private val homeApi: HomeService,
                     private val networkExecutor: Executor,
                     private val subscription: CompositeSubscription,
                     private val preferences: PreferenceStore,
                     private val homeFilter: HomeFilterPreferences) {

    /**
     * Each call creates its own factory, so the returned Listing's states follow only the sources
     * built for that call's paged list.
     */
    fun getListing(sizeId: String): Listing<FeedElement> {
        val factory = FeedDataSourceFactory(homeApi, preferences, homeFilter)
        // With only a page size given, the library's default first load is three pages: 3 × 20 =
        // 60 items.
        val pagedList = LivePagedListBuilder(factory, PAGE_SIZE)
                .setFetchExecutor(networkExecutor)
                .build()
        // switchMap moves observers to each new source, so the Listing's LiveData stay the same
        // objects across reloads. Both lambdas invalidate the current source, so the paged list
        // asks the factory for a fresh one and reloads from the start; before any source exists
        // they do nothing.
        return Listing(
                pagedList,
                Transformations.switchMap(factory.sourceLiveData) { it.afterState },
                Transformations.switchMap(factory.sourceLiveData) { it.initialState },
                { factory.sourceLiveData.value?.invalidate() },
                { factory.sourceLiveData.value?.invalidate() })
    }

    fun like(itemId: String) = homeApi.addLike(itemId)

    fun unlike(itemId: String) = homeApi.removeLike(itemId)

    fun clear() = subscription.clear()

    companion object {
        const val PAGE_SIZE = 20
    }
}

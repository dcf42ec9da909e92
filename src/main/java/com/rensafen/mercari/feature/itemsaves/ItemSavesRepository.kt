/*
 * Builds a Listing for one item's saves: a paged list fed by a data source factory, plus network
 * and refresh state streams and retry and refresh callbacks. The state streams and both callbacks
 * read the factory's sourceLiveData, so they act on the newest source rather than the first one.
 * Every source shares the repository's subscription set, so closeRepository cancels work for all
 * listings built here.
 */
package com.rensafen.mercari.feature.itemsaves

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.rensafen.mercari.feature.common.Listing
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi
import com.rensafen.mercari.feature.itemsaves.api.User
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

class ItemSavesRepository(private val api: ItemSavesApi,
                          private val networkScheduler: Executor,
                          private val subscriptions: CompositeSubscription,
                          private val moshi: Moshi) {
    /**
     * Unsubscribing is permanent for this CompositeSubscription. Sources that add to it afterwards
     * are cancelled immediately.
     */
    fun closeRepository() {
        subscriptions.unsubscribe()
    }

    fun savesOfItem(itemId: String, pageSize: Int): Listing<User> {
        val sourceFactory = ItemSavesDataSourceFactory(api, itemId, networkScheduler, subscriptions, moshi)

        // provide custom executor for network requests, otherwise it will default to
        // Arch Components' IO pool which is also used for disk access
        val livePagedList = LivePagedListBuilder(sourceFactory, pageSize)
                .setFetchExecutor(networkScheduler)
                .build()

        // switchMap drops the old source's stream and subscribes to the new one whenever the
        // factory posts a replacement after invalidation.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.initialState() }
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.networkState() }

        return Listing(
                // pass the LiveData<PagedList>
                livePagedList,
                // provide network state
                networkState,
                refreshState,
                {
                    // value is null until the first source has been posted, and then the retry
                    // does nothing.
                    sourceFactory.sourceLiveData.value?.retry()
                },
                {
                    // Invalidating makes the paging library call create again. That posts a fresh
                    // source, and the switchMaps above then follow it.
                    sourceFactory.sourceLiveData.value?.invalidate()
                }
        )
    }

}

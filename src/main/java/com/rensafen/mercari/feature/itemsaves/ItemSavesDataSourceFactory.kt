/*
 * Supplies the paging library with a new page-keyed data source each time it asks for one, passing
 * the same API, item id, executor, subscription set and Moshi to every source. Each new source is
 * also published through sourceLiveData, so observers can reach whichever source is current.
 */
package com.rensafen.mercari.feature.itemsaves

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi
import com.rensafen.mercari.feature.itemsaves.api.User
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

class ItemSavesDataSourceFactory(private val api: ItemSavesApi,
                                 private val itemId: String,
                                 private val retryExecutor: Executor,
                                 private val subscriptions: CompositeSubscription,
                                 private val moshi: Moshi) : DataSource.Factory<String, User>() {
    val sourceLiveData = MutableLiveData<PageKeyedItemSavesDataSource>()
    override fun create(): DataSource<String, User> {
        val source = PageKeyedItemSavesDataSource(api, itemId, retryExecutor, subscriptions, moshi)
        // postValue delivers on the main thread later, so sourceLiveData.value can still hold the
        // previous source just after create returns.
        sourceLiveData.postValue(source)
        return source
    }
}

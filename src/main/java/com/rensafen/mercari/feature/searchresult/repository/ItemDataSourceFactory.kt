package com.rensafen.mercari.feature.searchresult.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.rensafen.mercari.feature.searchresult.SearchResultApi
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel
import org.json.JSONObject
import rx.subscriptions.CompositeSubscription

/**
 * Creates data sources. Each newly created [SearchResultDataSource] is posted to [sourceLiveData],
 * so observers of it always see the latest data source.
 */
class ItemDataSourceFactory(
        private var api: SearchResultApi,
        private var searchParam: JSONObject,
        private var subscription: CompositeSubscription
) : DataSource.Factory<Int, SearchResultModel>() {
    val sourceLiveData = MutableLiveData<SearchResultDataSource>()

    /**
     * Paging calls this again after each invalidation. Every new source shares the same api,
     * search parameters and subscription.
     */
    override fun create(): DataSource<Int, SearchResultModel> {
        val itemDataSource = SearchResultDataSource(api, searchParam, subscription)
        // `postValue` is safe off the main thread. Observers may see only the last of several
        // quick posts.
        sourceLiveData.postValue(itemDataSource)
        return itemDataSource
    }
}

/*
 * Each time the paging library asks, makes a new page-keyed suggestion source for one fixed query
 * and publishes it so the repository can reach the current source.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.rensafen.mercari.api.endpoints.UserApi
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

class UsersSuggestionsDataSourceFactory (
    private val api: UserApi,
    private val userQuery: String,
    private val retryExecutor: Executor,
    private val subscriptions: CompositeSubscription,
    private val moshi: Moshi
): DataSource.Factory<String, SearchSuggestionUser>() {
    val sourceLiveData = MutableLiveData<PageKeyedUsersSuggestionsDataSource>()

    override fun create(): DataSource<String, SearchSuggestionUser> {
        val dataSource = PageKeyedUsersSuggestionsDataSource(api, userQuery, retryExecutor, subscriptions, moshi)
        // postValue delivers later on the main thread, so right after create returns
        // sourceLiveData.value may still hold the previous source.
        sourceLiveData.postValue(dataSource)
        return dataSource
    }
}

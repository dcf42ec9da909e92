/*
 * Pages through one item's saved-by users for the paging library, parsing each successful
 * ApiResult with a Moshi adapter built from the generated item-saves adapters. loadInitial and
 * loadAfter both go through load, which posts LOADING, LOADED or a failure to networkState, while
 * initialState changes only for the first page. A failed request stores a lambda that repeats it,
 * and retry runs that lambda on retryExecutor. Every request's subscription is added to the shared
 * CompositeSubscription.
 */
package com.rensafen.mercari.feature.itemsaves

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PageKeyedDataSource
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.itemsaves.api.Data
import com.rensafen.mercari.feature.itemsaves.api.DataJsonAdapter
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesDTO
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesDTOJsonAdapter
import com.rensafen.mercari.feature.itemsaves.api.Meta
import com.rensafen.mercari.feature.itemsaves.api.MetaJsonAdapter
import com.rensafen.mercari.feature.itemsaves.api.User
import com.rensafen.mercari.feature.itemsaves.api.UserJsonAdapter
import com.rensafen.mercari.models.ApiResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

/**
 * Pages through the users who saved an item. The key is the offset of the next page, as text;
 * a page with has_next_page false ends the list.
 */
class PageKeyedItemSavesDataSource(private val api: ItemSavesApi,
                                   private val itemId: String,
                                   private val retryExecutor: Executor,
                                   private val subscriptions: CompositeSubscription,
                                   moshi: Moshi) : PageKeyedDataSource<String, User>() {

    /**
     * The factory returns the generated adapter for each of the four DTO types and null for any
     * other type, so Moshi falls back to its other factories for strings, lists and numbers.
     */
    private val adapter = moshi.newBuilder().add(JsonAdapter.Factory { type, _, m ->
        when (type) {
            ItemSavesDTO::class.java -> ItemSavesDTOJsonAdapter(m)
            Data::class.java -> DataJsonAdapter(m)
            Meta::class.java -> MetaJsonAdapter(m)
            User::class.java -> UserJsonAdapter(m)
            else -> null
        }
    }).build().adapter(ItemSavesDTO::class.java)

    private val networkState = MutableLiveData<NetworkState>()
    private val initialState = MutableLiveData<NetworkState>()
    /**
     * Holds at most one pending request: set when a load fails, cleared when a load succeeds or
     * when retry takes it.
     */
    private var retry: (() -> Unit)? = null
    /**
     * Tells fail whether the failing request is the first page, so that failure reaches
     * initialState as well.
     */
    @Volatile private var loadingInitial = false

    fun networkState(): LiveData<NetworkState> = networkState

    fun initialState(): LiveData<NetworkState> = initialState

    fun retry() {
        // Reading and clearing before running stops a second retry call from repeating the same
        // request.
        val last = retry
        retry = null
        last?.let { retryExecutor.execute(it) }
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, User>) {
        networkState.postValue(NetworkState.LOADING)
        initialState.postValue(NetworkState.LOADING)
        loadingInitial = true
        // The first page always starts at offset "0", and the callback passes null as the previous
        // key because earlier pages are never loaded.
        load("0", params.requestedLoadSize, { retry = { loadInitial(params, callback) } }) { page, next ->
            retry = null
            loadingInitial = false
            initialState.postValue(NetworkState.LOADED)
            callback.onResult(page, null, next)
        }
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, User>) {
        networkState.postValue(NetworkState.LOADING)
        load(params.key, params.requestedLoadSize, { retry = { loadAfter(params, callback) } }) { page, next ->
            retry = null
            callback.onResult(page, next)
        }
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, User>) {
        // Pages are only appended.
    }

    private fun load(offset: String, limit: Int, onError: () -> Unit, onPage: (List<User>, String?) -> Unit) {
        subscriptions.add(api.getLikedUsers(itemId, offset, limit.toString()).subscribe({ result: ApiResult ->
            if (result.isSuccessful) {
                val dto = adapter.fromJson(result.json.toString())!!
                // Example: offset "20" with 20 users and has_next_page true gives next key "40";
                // has_next_page false gives null, which ends paging. Keys are only ever made here,
                // so toInt sees numeric text.
                val next = if (dto.meta.hasNextPage) (offset.toInt() + dto.data.users.size).toString() else null
                onPage(dto.data.users, next)
                // LOADED is posted after onPage, so the page is handed to the paging library
                // before observers see loading end.
                networkState.postValue(NetworkState.LOADED)
            } else {
                // A non-successful result reports its own tag and error; a thrown error uses the
                // fixed endpoint tag instead.
                fail(onError, result.tag, result.error)
            }
        }, { fail(onError, "items/get_liked_users", it) }))
    }

    private fun fail(onError: () -> Unit, tag: String?, error: Throwable?) {
        // onError runs first, so the retry lambda is stored before observers learn of the failure
        // and can offer a retry.
        onError()
        val failure = NetworkState.toFailure(tag, error)
        networkState.postValue(failure)
        // Once the first page has loaded, loadingInitial is false and later failures change only
        // networkState.
        if (loadingInitial) initialState.postValue(failure)
    }
}

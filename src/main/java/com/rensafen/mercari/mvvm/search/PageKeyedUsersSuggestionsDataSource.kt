/*
 * Each page of matching users is fetched through UserApi, decoded with Moshi, and handed to the
 * paging library together with the offset of the following page. Every page goes through load(),
 * which reports progress on networkState. The first page also reports on initialState until it has
 * loaded once. A failed page stores a closure in retry that repeats the same request with the same
 * params and callback; retry() later runs it on retryExecutor. Each request subscription is added
 * to the CompositeSubscription from the constructor.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PageKeyedDataSource
import com.rensafen.mercari.api.endpoints.UserApi
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.models.ApiResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor

/**
 * Pages through the users whose name starts with the query. The key is the offset of the next page, as text;
 * a page with has_next_page false ends the list.
 */
class PageKeyedUsersSuggestionsDataSource(private val api: UserApi,
                                   private val query: String,
                                   private val retryExecutor: Executor,
                                   private val subscriptions: CompositeSubscription,
                                   moshi: Moshi) : PageKeyedDataSource<String, SearchSuggestionUser>() {

    /**
     * The factory supplies the generated adapters for the four reply classes and returns null for
     * any other type, which leaves that type to the adapters Moshi already has.
     */
    private val adapter = moshi.newBuilder().add(JsonAdapter.Factory { type, _, m ->
        when (type) {
            PeopleSearchSuggestionDTO::class.java -> PeopleSearchSuggestionDTOJsonAdapter(m)
            Data::class.java -> DataJsonAdapter(m)
            Meta::class.java -> MetaJsonAdapter(m)
            SearchSuggestionUser::class.java -> SearchSuggestionUserJsonAdapter(m)
            else -> null
        }
    }).build().adapter(PeopleSearchSuggestionDTO::class.java)

    /**
     * networkState tracks whichever request ran last, initial or later; initialState tracks only
     * the first page.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialState = MutableLiveData<NetworkState>()
    private var retry: (() -> Unit)? = null
    private var initialLoaded = false

    /**
     * The action is cleared before it runs, so calling retry() twice runs a failed load at most
     * once, and a retry that fails again stores a new action through onError.
     */
    fun retry() {
        val last = retry
        retry = null
        last?.let { retryExecutor.execute(it) }
    }

    /**
     * The first request starts at offset "0" with the size the paging library asks for; success
     * passes null as the previous key because nothing lies before the first page.
     */
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, SearchSuggestionUser>) {
        networkState.postValue(NetworkState.LOADING)
        initialState.postValue(NetworkState.LOADING)
        load("0", params.requestedLoadSize, { retry = { loadInitial(params, callback) } }) { page, next ->
            retry = null
            initialLoaded = true
            initialState.postValue(NetworkState.LOADED)
            callback.onResult(page, null, next)
        }
    }

    /**
     * params.key is the text offset that load() computed for the page before, so only keys made by
     * this class reach offset.toInt().
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, SearchSuggestionUser>) {
        networkState.postValue(NetworkState.LOADING)
        load(params.key, params.requestedLoadSize, { retry = { loadAfter(params, callback) } }) { page, next ->
            retry = null
            callback.onResult(page, next)
        }
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, SearchSuggestionUser>) {
        // Pages are only appended.
    }

    /**
     * onError runs before any failure state is posted, and onPage runs before LOADED is posted.
     */
    private fun load(offset: String, limit: Int, onError: () -> Unit, onPage: (List<SearchSuggestionUser>, String?) -> Unit) {
        subscriptions.add(api.searchByNamePrefix(query, offset, limit.toString()).subscribe({ result: ApiResult ->
            if (result.isSuccessful) {
                val dto = adapter.fromJson(result.json.toString())!!
                // For example, offset "20" with 20 users returned and hasNextPage true gives "40";
                // hasNextPage false gives null, and a null next key makes the paging library stop
                // calling loadAfter.
                val next = if (dto.meta.hasNextPage) (offset.toInt() + dto.data.users.size).toString() else null
                onPage(dto.data.users, next)
                networkState.postValue(NetworkState.LOADED)
            } else {
                fail(onError, result.tag, result.error)
            }
        }, { fail(onError, "users/search_name_prefix", it) }))
    }

    /**
     * The retry action is set before the failure is posted, so an observer that calls retry() on
     * seeing the failure finds it; once a first page has loaded, later failures leave initialState
     * unchanged.
     */
    private fun fail(onError: () -> Unit, tag: String?, error: Throwable?) {
        onError()
        val failure = NetworkState.toFailure(tag, error)
        networkState.postValue(failure)
        if (!initialLoaded) initialState.postValue(failure)
    }
}

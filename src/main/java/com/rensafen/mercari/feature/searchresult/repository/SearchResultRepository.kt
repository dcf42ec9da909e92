/*
 * Each search call wraps a new ItemDataSourceFactory for its parameters in a paged list and
 * returns a SearchResultListing whose states and suggestions follow the factory's current source.
 * The other methods pass through to SearchResultApi, MasterCache or the search key and history
 * managers. clear drops the subscriptions shared with every factory made here.
 */
package com.rensafen.mercari.feature.searchresult.repository

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.rensafen.mercari.data.MasterCache
import com.rensafen.mercari.feature.searchresult.SearchResultApi
import com.rensafen.mercari.feature.searchresult.SearchResultListing
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel
import com.rensafen.mercari.manager.SearchHistoryManager
import com.rensafen.mercari.manager.SearchKeysManager
import com.rensafen.mercari.manager.AbstractSearchKeysManager
import com.rensafen.mercari.models.SearchKeys
import org.json.JSONObject
import rx.Observable
import rx.subscriptions.CompositeSubscription

/**
 * Search results as a paged list, plus the search's side calls: likes, saving the search and its
 * history, and the size groups of a category.
 */
class SearchResultRepository(private val searchResultApi: SearchResultApi,
                             private val subscription: CompositeSubscription) {

    /**
     * No fetch executor is set, so loads run on the paging library's default background executor.
     */
    fun search(searchParam: JSONObject): SearchResultListing<SearchResultModel> {
        val factory = ItemDataSourceFactory(searchResultApi, searchParam, subscription)
        // switchMap moves observers to each new source, so the listing's LiveData stay valid
        // across refreshes; retry and refresh both invalidate the current source and do nothing
        // before one exists.
        return SearchResultListing(
                pagedList = LivePagedListBuilder(factory, PAGE_SIZE).build(),
                networkState = Transformations.switchMap(factory.sourceLiveData) { it.networkState },
                refreshState = Transformations.switchMap(factory.sourceLiveData) { it.initialState },
                suggestList = Transformations.switchMap(factory.sourceLiveData) { it.didYouMean },
                retry = { factory.sourceLiveData.value?.invalidate() },
                refresh = { factory.sourceLiveData.value?.invalidate() })
    }

    fun clear() = subscription.clear()

    /**
     * fromCallable defers the cache lookup until subscription and runs it on whatever scheduler
     * the caller chooses.
     */
    fun getSizeGroupIds(categoryId: String): Observable<List<Int>> =
            Observable.fromCallable { MasterCache.getSizeGroupIds(categoryId) }

    fun likeItem(itemId: String) = searchResultApi.likeItem(itemId)

    fun unlikeItem(itemId: String) = searchResultApi.unlikeItem(itemId)

    fun saveSearchKeys(saveKeyJson: JSONObject) = searchResultApi.saveSearchCondition(saveKeyJson)

    /**
     * A null payload is replaced by an empty JSON object, so parseJson never receives null.
     */
    fun parseSearchKeys(data: JSONObject?): SearchKeys = AbstractSearchKeysManager.parseJson(data ?: JSONObject())

    /** Puts a newly saved search at the top of the saved searches. */
    fun updateSearchKeys(searchKeys: SearchKeys) {
        // A new manager is made on each call, so this repository keeps no key or history state
        // itself.
        SearchKeysManager().addSearchKeys(searchKeys)
    }

    fun saveSearchHistory(searchKeys: SearchKeys) {
        SearchHistoryManager().saveSearch(searchKeys)
    }

    companion object {
        /**
         * With only a page size given, the library's default first load is three pages: 3 × 60 =
         * 180 items.
         */
        const val PAGE_SIZE = 60
    }
}

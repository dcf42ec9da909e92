/*
 * Drives a search results screen: each search config stored in searchParam is turned into a
 * repository listing, and the paged items, network state, refresh state and suggestions are read
 * from whichever listing is current. One-off events such as toasts, dialogs, errors, updated
 * search keys and size group lists go to the view through PublishSubjects. Rx work is gathered in
 * one CompositeSubscription, which onCleared clears together with the repository. Like toggling
 * updates the item at once and then calls the repository, reverting only when the request does not
 * succeed.
 */
package com.rensafen.mercari.feature.searchresult

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import com.cookpad.puree.Puree
import com.rensafen.mercari.exception.MercariError
import com.rensafen.mercari.feature.searchresult.models.SearchItem
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel
import com.rensafen.mercari.feature.searchresult.repository.SearchResultRepository
import com.rensafen.mercari.log.LogEvent
import com.rensafen.mercari.models.ItemDetailAnalyticsData
import com.rensafen.mercari.models.PascalSearchData
import com.rensafen.mercari.models.SearchKeys
import com.rensafen.mercari.util.TrackingUtil
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import org.json.JSONObject
import uk.mercariapp.mercari.R

class SearchResultViewModel(internal var repository: SearchResultRepository) : ViewModel() {

    /**
     * Search Config
     */
    private val searchParam = MutableLiveData<JSONObject>()

    /* Helper variables to transform
     * search params -> repository result -> items / network state / refresh state / suggest list
     */
    private val repoResult: LiveData<SearchResultListing<SearchResultModel>> = Transformations.map(searchParam) {
        // Each new searchParam value makes a fresh repository.search call, so every new search
        // yields a new listing object instead of reusing the old one.
        repository.search(it)
    }

    /**
     * switchMap drops the previous listing's LiveData and follows the latest one, so results from
     * an older search stop reaching observers.
     */
    val itemList = Transformations.switchMap(repoResult, { it.pagedList })!!
    val networkState = Transformations.switchMap(repoResult, { it.networkState })!!
    val refreshState = Transformations.switchMap(repoResult, { it.refreshState })!!
    val suggestList = Transformations.switchMap(repoResult, { it.suggestList })!!

    /**
     * Collects every Rx subscription started below so they can all be unsubscribed together in
     * onCleared.
     */
    private val subscription = CompositeSubscription()

    /**
     * RxBus & Response
     */
    var notifyItem = MutableLiveData<SearchResultModel>()
    var editDialog = PublishSubject.create<Boolean>()!!
    var errorHandler = PublishSubject.create<Throwable>()!!
    var loading = PublishSubject.create<Boolean>()!!
    var updateSearchKeys = PublishSubject.create<SearchKeys>()!!
    var toast = PublishSubject.create<Int>()!!
    var updateSaveButton = PublishSubject.create<Boolean>()!!
    var initSizeGroupIdList = PublishSubject.create<List<Int>>()!!
    var updateSizeGroupIdList = PublishSubject.create<List<Int>>()!!
    val suggest = PublishSubject.create<String>()!!

    override fun onCleared() {
        this.repository.clear()
        this.subscription.clear()
        super.onCleared()
    }

    /**
     * Retry loading the current search
     */
    fun retry() {
        // Runs the current listing's retry; nothing happens if no listing has been produced yet or
        // it has no retry.
        repoResult.value?.retry?.invoke()
    }

    /**
     * Update new search params
     */
    fun searchIndex(searchJSONObject: JSONObject): Boolean {
        // JSONObject does not override equals, so this only skips the exact same instance; a new
        // object with identical content still starts a new search, and true tells the caller one
        // was started.
        if (searchParam.value == searchJSONObject) {
            return false
        }
        searchParam.value = searchJSONObject
        return true
    }

    /**
     * Build the search suggestion text as links
     */
    fun createSuggestString(suggestList: List<String>?) {
        suggestList ?: return
        // The argument is used twice, so each suggestion becomes both link target and text, e.g.
        // ["shoes","bag"] gives <a href="shoes">shoes</a>, <a href="bag">bag</a>. An empty list
        // emits an empty string, while null emits nothing.
        val linkFormat = "<a href=\"%1\$s\">%1\$s</a>"
        subscription.add(Observable.from(suggestList)
                .map { String.format(linkFormat, it) }
                .toList()
                .map { it.joinToString(", ") }
                .subscribe {
                    suggest.onNext(it)
                })
    }

    var isCustomHeader = false

    var isNormalSearch = true

    /**
     * Size group Id for init
     */
    fun initSearchKeys(categoryId: String) {
        // Loads on the io scheduler and delivers on the main thread; results go to
        // initSizeGroupIdList, unlike updateSearchKeys, so observers can tell the first load from
        // later changes.
        subscription.add(repository.getSizeGroupIds(categoryId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    initSizeGroupIdList.onNext(it)
                }, { throwable ->
                    errorHandler.onNext(throwable)
                }))
    }

    /**
     * Size group Id for update
     */
    fun updateSearchKeys(categoryId: String) {
        // Same request as initSearchKeys, but the result goes to updateSizeGroupIdList.
        subscription.add(repository.getSizeGroupIds(categoryId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateSizeGroupIdList.onNext(it)
                }, { throwable ->
                    errorHandler.onNext(throwable)
                }))
    }

    /**
     * Analytics
     */
    fun createItemDetailAnalyticsData(searchKeys: SearchKeys, pascalSearchData: PascalSearchData): ItemDetailAnalyticsData {
        // The built tracking params are passed into the analytics data only as their string form,
        // as the search condition.
        val searchParams = TrackingUtil.buildSearchParams(searchKeys, pascalSearchData.pascalSearchType,
                pascalSearchData.pascalSuggest, pascalSearchData.frame, pascalSearchData.searchFrom, pascalSearchData.isTappedSearchBar)
        return ItemDetailAnalyticsData.newBuilder()
                .setSource("search")
                .setSearchType(searchKeys.searchType)
                .setTab(pascalSearchData.tab)
                .setTabId(pascalSearchData.tabId)
                .setFrame(pascalSearchData.frame)
                .setSuggest(pascalSearchData.isSuggest)
                .setSearchTypeForPascalLog(pascalSearchData.pascalSearchType)
                .setSuggestForPascalLog(pascalSearchData.pascalSuggest)
                .setSearchConditionForPascalLog(searchParams.toString())
                .build()
    }

    /**
     * Save search keys
     */
    fun searchConditionSaveForEditDialog(saveKeyJson: JSONObject) {
        // The dialog flag is set to true before the request and back to false on both success and
        // error; no observeOn is applied here, so these emissions come on whatever thread the
        // repository delivers on.
        this.editDialog.onNext(true)
        subscription.add(repository.saveSearchKeys(saveKeyJson).subscribe({
            this.editDialog.onNext(false)
            this.loading.onNext(false)
            this.toast.onNext(R.string.saved_search_key)
            // The response's data object is parsed into SearchKeys, stored in the repository and
            // then broadcast, so later reads and the view both see the saved keys.
            val data = it.json!!.optJSONObject("data")
            val searchKeys = repository.parseSearchKeys(data)
            this.repository.updateSearchKeys(searchKeys)
            this.updateSearchKeys.onNext(searchKeys)
            this.updateSaveButton.onNext(false)
            Puree.send(LogEvent.newBuilder("search", "search_condition_save")
                    .build())
        }, { throwable ->
            this.editDialog.onNext(false)
            this.errorHandler.onNext(throwable)
        }))
    }

    /**
     * Toggle save item
     */
    fun toggleSaveItem(item: SearchItem) {
        if (item.liked)
            // Chooses by the item's current state, so each call flips liked.
            unSaveItem(item)
        else
            saveItem(item)
    }

    private fun saveItem(item: SearchItem) {
        // Optimistic update: the view shows the like before the request finishes and is reverted
        // on an unsuccessful response or an error.
        notifyItemSaveView(item, true)
        // The like request's result is observed on the main thread.
        subscription.add(repository.likeItem(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseData ->
                    if (!responseData.isSuccessful) {
                        notifyItemSaveView(item, false)
                    }
                }, { throwable ->
                    if (throwable is MercariError) {
                        for (errorDetail in throwable.errorDetails) {
                            // The server reports the item as already liked, which matches the
                            // shown state, so the optimistic change is kept.
                            if ("LikeDuplicatedException" == errorDetail.code) {
                                return@subscribe
                            }
                        }
                    }
                    notifyItemSaveView(item, false)
                }))
    }

    private fun unSaveItem(item: SearchItem) {
        notifyItemSaveView(item, false)
        subscription.add(repository.unlikeItem(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseData ->
                    if (!responseData.isSuccessful) {
                        notifyItemSaveView(item, true)
                    }
                }, { throwable ->
                    if (throwable is MercariError) {
                        for (errorDetail in throwable.errorDetails) {
                            // The like is already gone on the server, so the shown unliked state
                            // is kept instead of being reverted.
                            if ("LikeNotFoundException" == errorDetail.code) {
                                return@subscribe
                            }
                        }
                    }
                    notifyItemSaveView(item, true)
                }))
    }

    private fun notifyItemSaveView(item: SearchItem, liked: Boolean) {
        // Changes the item in place and moves the count by one, e.g. numLikes 4 becomes 5 on like
        // and returns to 4 on revert.
        item.liked = liked
        if (liked)
            item.numLikes++
        else
            item.numLikes--
        notifyItem.postValue(item)
    }

    /**
     * Save search history
     */
    fun saveHistorySearch(searchKeys: SearchKeys) {
        // History is written only for keys that can be searched and that did not come from a saved
        // search.
        if (searchKeys.canSearch() && !searchKeys.isFromSavedSearch) {
            repository.saveSearchHistory(searchKeys)
        }
    }
}

/*
 * Pages search results into the Paging library from SearchResultApi using RxJava. Each response's
 * "data" array becomes SearchItem rows, and progress is reported through LiveData fields and
 * sticky EventBus events. loadInitial takes a plain path, or a grouped path when the params name
 * item_groups; the grouped path also fetches that group's hashtag. Both paths store the response
 * meta's has_next in hasNext, which loadAfter checks before it requests the next page key. Once no
 * page follows and a hashtag was found, a hashtag header and footer are appended to the last page.
 * Every subscription goes into the CompositeSubscription supplied by the caller.
 */
package com.rensafen.mercari.feature.searchresult.repository;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PageKeyedDataSource;

import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.searchresult.SearchResultApi;
import com.rensafen.mercari.feature.searchresult.event.SearchPageLoadedEvent;
import com.rensafen.mercari.feature.searchresult.event.SearchResponseEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultFacebookLoggingEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultNullEvent;
import com.rensafen.mercari.feature.searchresult.models.HashtagFooter;
import com.rensafen.mercari.feature.searchresult.models.HashTagModel;
import com.rensafen.mercari.feature.searchresult.models.SearchItem;
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SearchResultDataSource extends PageKeyedDataSource<Integer, SearchResultModel> {

    private SearchResultApi searchApi;
    private JSONObject searchParams;
    private CompositeSubscription subscriptions;
    /**
     * initialState tracks the later pages requested by loadAfter, while networkState tracks the
     * first load.
     */
    public MutableLiveData<NetworkState> initialState = new MutableLiveData<>();
    public MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasNextPage = new MutableLiveData<>();
    /**
     * Posted only by the plain initial path: the meta's did_you_mean strings, or an empty list
     * when the array is absent.
     */
    public MutableLiveData<List<String>> didYouMean = new MutableLiveData<>();

    /**
     * Shared between loads: each successful response overwrites it, and loadAfter and both publish
     * methods read it.
     */
    private boolean hasNext = false;
    /**
     * Set only by attachHashtag, so it stays null on the plain path and hashtag rows then never
     * appear.
     */
    private HashTagModel hashtagHeader;

    SearchResultDataSource(SearchResultApi searchResultApi, JSONObject params, CompositeSubscription subscriptions) {
        this.searchApi = searchResultApi;
        this.searchParams = params;
        this.subscriptions = subscriptions;
    }

    public void dispose() {
    }

    @Override
    public void loadInitial(final PageKeyedDataSource.LoadInitialParams<Integer> params,
            final PageKeyedDataSource.LoadInitialCallback<Integer, SearchResultModel> callback) {
        networkState.postValue(NetworkState.NetworkStates.loading());

        // optString returns an empty string for a missing key, so searches without item_groups
        // take the plain path.
        if (Strings.isBlank(searchParams.optString("item_groups"))) {
            loadInitialSimple(params, callback);
        } else {
            loadInitialWithGroups(params, callback);
        }
    }

    private void loadInitialSimple(PageKeyedDataSource.LoadInitialParams<Integer> params,
            final PageKeyedDataSource.LoadInitialCallback<Integer, SearchResultModel> callback) {
        // Page 0 is requested first. doOnNext handles meta before the data is extracted, and
        // toList gathers the emitted items into one list for a single callback.
        // Schedulers.immediate subscribes on the thread that calls loadInitial.
        subscriptions.add(searchApi.searchItems(searchParams, 0)
                .doOnNext(this::handleInitialMeta)
                .map(SearchResultDataSource::extractDataArray)
                .flatMap(SearchResultDataSource::toItemObservable)
                .map(SearchResultDataSource::asPageResult)
                .toList()
                .subscribeOn(Schedulers.immediate())
                .subscribe(list -> publishInitialResult(callback, list), (error) -> postInitialError(error)));
    }

    /**
     * Only a successful result posts the sticky SearchResponseEvent with the whole JSON, updates
     * hasNext and publishes didYouMean.
     */
    private void handleInitialMeta(ApiResult searchResult) {
        if (searchResult.isSuccessful()) {
            JSONObject root = searchResult.getJson();
            // raise search result event
            EventBus.getDefault().postSticky(new SearchResponseEvent(root));

            // handle meta
            JSONObject meta = root.optJSONObject("meta");
            hasNext = meta.optBoolean("has_next");
            JSONArray dmArray = meta.optJSONArray("did_you_mean");
            if (dmArray != null) {
                List<String> list = JsonUtils.toList(dmArray);
                didYouMean.postValue(list);
            } else {
                didYouMean.postValue(new ArrayList<>());
            }
        }
    }

    /**
     * A failed result yields an empty array, so the chain ends in an empty list rather than an
     * error.
     */
    private static JSONArray extractDataArray(ApiResult result) {
        JSONArray root = new JSONArray();
        return result.isSuccessful() ? result.getJson().optJSONArray("data") : root;
    }

    private static Observable<SearchItem> toItemObservable(JSONArray array) {
        return Observable.from(SearchItem.parseList(array));
    }

    /**
     * Upcasts each item so toList produces a list of the type the paging callback expects.
     */
    private static SearchResultModel asPageResult(SearchItem i) {
        return i;
    }

    /**
     * An empty first page also posts SearchResultNullEvent. The previous key is null because
     * earlier pages are never loaded, and the next key is 1 because page 0 has just been
     * delivered.
     */
    @SuppressWarnings("unchecked")
    private void publishInitialResult(PageKeyedDataSource.LoadInitialCallback callback, List list) {
        if (list.isEmpty()) EventBus.getDefault().postSticky(new SearchResultNullEvent());
        EventBus.getDefault().postSticky(new SearchResultFacebookLoggingEvent());
        callback.onResult(list, null, 1);
        networkState.postValue(NetworkState.NetworkStates.loaded());
    }

    /**
     * On error only networkState changes; the paging callback is never called.
     */
    private void postInitialError(Throwable error) {
        networkState.postValue(NetworkState.NetworkStates.error("", error));
    }

    private static SearchResultModel asResult(SearchItem i) {
        return i;
    }

    private void loadInitialWithGroups(PageKeyedDataSource.LoadInitialParams<Integer> params,
            final PageKeyedDataSource.LoadInitialCallback<Integer, SearchResultModel> callback) {
        // zip waits for both requests before combining. onErrorReturn turns a failed group request
        // into a result value, so a missing hashtag does not fail the load, but an error from the
        // item search still reaches postGroupError. This path never calls handleInitialMeta, so it
        // posts neither SearchResponseEvent nor didYouMean.
        subscriptions.add(Observable.zip(
                // loads query 1
                searchApi.searchItems(searchParams, 0)
                        .map(this::extractGroupItems)
                        .flatMap(SearchResultDataSource::toGroupItemObservable)
                        .map(SearchResultDataSource::asGroupResult)
                        .toList(),
                // loads query 2
                searchApi.getItemGroup(searchParams.optString("item_groups"))
                        .onErrorReturn(SearchResultDataSource::toErrorResult),
                // merge items and hashtag
                this::attachHashtag)
                .subscribeOn(Schedulers.immediate())
                .subscribe((list) -> publishGroupResult(callback, list),
                        (error) -> postGroupError(error)));
    }

    /**
     * Like extractDataArray, but it also records has_next, since this path skips
     * handleInitialMeta.
     */
    private JSONArray extractGroupItems(ApiResult result) {

        JSONArray root = new JSONArray();
        if (result.isSuccessful()) {
            JSONObject object = result.getJson();
            JSONObject meta = object.optJSONObject("meta");
            hasNext = meta.optBoolean("has_next");
            root = object.optJSONArray("data");
        }
        return root;
    }

    private static Observable<SearchItem> toGroupItemObservable(JSONArray jsonArray) {
        return Observable.from(SearchItem.parseList(jsonArray));
    }

    /**
     * Wraps the throwable in an ApiResult with an empty body so zip still receives a second value.
     */
    private static ApiResult toErrorResult(Throwable throwable) {
        return new ApiResult("", throwable);
    }

    private static SearchResultModel asGroupResult(SearchItem i) {
        return i;
    }

    /**
     * Acts as the zip combiner: it returns the item list unchanged and, as a side effect, stores a
     * hashtag header with a "#" prefix, for example "summer" becomes "#summer". A blank or failed
     * hashtag leaves any earlier header in place.
     */
    private List attachHashtag(List list, ApiResult result) {

        // read hashtag
        if (result.isSuccessful()) {
            String s = result.getJson()
                    .optJSONObject("data").optJSONObject("item_group").optString("hashtag");

            if (!Strings.isBlank(s)) {
                hashtagHeader = new HashTagModel();
                hashtagHeader.setHashTag("#" + s);
            }
        }

        return list;
    }

    @SuppressWarnings("unchecked") // list is unchecked
    private void publishGroupResult(PageKeyedDataSource.LoadInitialCallback callback, List list) {

        if (list.isEmpty()) EventBus.getDefault().postSticky(new SearchResultNullEvent());
        // merge items and rows
        if (!hasNext && hashtagHeader != null) {
            list.add(hashtagHeader);
            list.add(new HashtagFooter());
        }
        callback.onResult(list, null, 1);
        networkState.postValue(NetworkState.NetworkStates.loaded());
    }

    private void postGroupError(Throwable error) {
        networkState.postValue(NetworkState.NetworkStates.error("", error));
    }

    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params,
            PageKeyedDataSource.LoadCallback<Integer, SearchResultModel> callback) {
    }

    @Override
    public void loadAfter(final PageKeyedDataSource.LoadParams<Integer> params,
            final PageKeyedDataSource.LoadCallback<Integer, SearchResultModel> callback) {
        // Returning without calling the callback tells the pager nothing more will come.
        if (!hasNext) {
            return;
        }

        initialState.postValue(NetworkState.NetworkStates.loading());
        // params.key is the page number, starting at 1 after the initial load, and it is passed
        // straight to the API.
        subscriptions.add(searchApi.searchItems(searchParams, params.key)
                .map((result) -> extractPageItems(params, result))
                .flatMap(SearchResultDataSource::toPageItemObservable)
                .map(SearchResultDataSource::asResult)
                .toList()
                .subscribeOn(Schedulers.immediate())
                .subscribe((list) -> publishPageResult(callback, params, list),
                        (error) -> postPageError(error)));
    }

    /**
     * Besides extracting the data, a success updates hasNext and posts a sticky
     * SearchPageLoadedEvent carrying the loaded page key.
     */
    private JSONArray extractPageItems(PageKeyedDataSource.LoadParams params, ApiResult result) {
        JSONArray root = new JSONArray();

        if (result.isSuccessful()) {
            JSONObject object = result.getJson();
            JSONObject meta = object.optJSONObject("meta");
            hasNext = meta.optBoolean("has_next");
            root = object.optJSONArray("data");
            EventBus.getDefault().postSticky(new SearchPageLoadedEvent((Integer) params.key));
        }
        return root;
    }

    private static Observable<SearchItem> toPageItemObservable(JSONArray jsonArray) {
        return Observable.from(SearchItem.parseList(jsonArray));
    }

    @SuppressWarnings("unchecked")
    private void publishPageResult(PageKeyedDataSource.LoadCallback callback, PageKeyedDataSource.LoadParams params, List list) {

        if (!hasNext && hashtagHeader != null) {
            list.add(hashtagHeader);
            list.add(new HashtagFooter());
        }
        // The next key is this key plus one, so page 1 leads to a request for page 2.
        callback.onResult(list, (Integer) params.key + 1);
        initialState.postValue(NetworkState.NetworkStates.loaded());
    }

    private void postPageError(Throwable error) {
        // Page errors go to initialState, matching where the page loading and loaded states are
        // posted.
        initialState.postValue(NetworkState.NetworkStates.error("", error));
    }

}

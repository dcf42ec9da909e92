/*
 * Wraps a remote API, a search-history store and a search-key store as RxJava observables for the
 * explore screen. The server fetches for search keys, trending results and item pages turn JSON
 * "data" into models and emit an empty list or empty OptionalValue on error. Fetches that end in
 * an error handler can sit in one zip without failing it. The two item-page fetches also write
 * meta.has_next into a shared field before parsing. The constructor builds only the Moshi
 * instance, so api, searchKeysSelector and keysStore must be injected before any method that uses
 * them runs.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.mvvm.explore.data.ExploreSection;
import com.rensafen.mercari.mvvm.explore.data.ItemRecommendJsonAdapter;
import com.rensafen.mercari.mvvm.helpers.OptionalValue;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class ExploreRepository {
    /**
     * Package-private so ExploreRepositoryInjector can assign it; null until injected.
     */
    ExploreApi api;
    SearchHistoryManager searchKeysSelector;
    SearchKeysManager keysStore;
    /**
     * Written by both item-page fetches, so it holds whichever response emitted last.
     */
    private boolean hasNext;
    private Moshi moshi;

    public ExploreRepository() {
        // The custom adapter is registered on this one Moshi instance, so every ExploreSection
        // parse below can use it for the types it handles.
        this.moshi = new Moshi.Builder()
                .add(new ItemRecommendJsonAdapter())
                .build();
    }

    /**
     * Creates an observable that emits current search keys
     * and completes immediately
     * @return Search keys selection
     */
    public Observable<List<SearchKeys>> getCachedSearchKeys() {
        // emits the whole list as a single value
        return Observable.<List<SearchKeys>>just(searchKeysSelector.getHistory());
    }

    /**
     * Creates an observable that fetches search keys from the server
     * and completes
     * @return List of search keys
     */
    public Observable<List<SearchKeys>> fetchSearchKeys() {
        // onErrorReturn sits last, so a failure in the request, the parse or the persist step all
        // become an empty list instead of an error.
        return api.getSearchConditions()
                .map(ExploreRepository::extractDataArray)
                .map(this::saveSearchKeys)
                .onErrorReturn(ExploreRepository::emptyKeysOnError);
    }

    private static JSONArray extractDataArray(ApiResult result) {
        // optJSONArray gives null when "data" is missing or not an array, and that null goes on to
        // parseSearchKeys.
        return result.getJson().optJSONArray("data");
    }

    private List<SearchKeys> saveSearchKeys(JSONArray array) {
        List<SearchKeys> keys = keysStore.parseSearchKeys(array);
        // An empty parse result clears the stored keys instead of leaving old ones, so the store
        // follows the server.
        if (CollectionUtils.isEmpty(keys)) {
            keysStore.clearSearchKeys();
        } else {
            keysStore.saveSearchKeys(keys);
        }
        return keys;
    }

    private static List<SearchKeys> emptyKeysOnError(Throwable throwable) {
        return new ArrayList();
    }

    /**
     * Creates an observable that fetches search sections from the server
     * and completes
     * @return List of search sections
     */
    public Observable<List<SearchSection>> fetchSearchResults() {
        // Same pattern as fetchSearchKeys, but nothing is persisted.
        return api.getTrendingKeywords()
                .map(ExploreRepository::toSearchResults)
                .onErrorReturn(ExploreRepository::emptyResultsOnError);
    }

    private static List<SearchSection> toSearchResults(ApiResult result) {
        JSONArray array = result.getJson().optJSONArray("data");
        return SearchSection.parseJsonArray(array);
    }

    private static List<SearchSection> emptyResultsOnError(Throwable throwable) {
        return new ArrayList();
    }

    /**
     * Creates an observable that fetches a page of explore items
     * and completes
     * @return Item section
     */
    public Observable<OptionalValue<ExploreSection>> fetchItems() {
        // doOnNext runs before the parse, so has_next is recorded even when parsing then fails.
        return api.getExploreItems()
                .doOnNext(this::updateHasNext)
                .map(this::parseItemsPage)
                .onErrorReturn(ExploreRepository::emptyItemsOnError);
    }

    private void updateHasNext(ApiResult result) {
        JSONObject meta = result.getJson().optJSONObject("meta");
        // meta is null when the response has no "meta" object; false is the fallback passed for a
        // missing flag.
        this.hasNext = JsonUtils.optBooleanOrDefault(meta, "has_next", false);
    }

    private OptionalValue<ExploreSection> parseItemsPage(ApiResult result) {
        JsonAdapter<ExploreSection> adapter = moshi.adapter(ExploreSection.class);
        try {
            // The org.json object is turned back into a string for Moshi. When "data" is absent,
            // optJSONObject returns null and toString throws, which the catch turns into an empty
            // value.
            return OptionalValue.of(adapter.fromJson(
                    result.getJson().optJSONObject("data").toString()));
        } catch (Exception e) {
            //parsing error
        }
        // Reached only after a caught exception, so a bad page shows as empty rather than as a
        // stream error.
        return OptionalValue.empty();
    }

    private static OptionalValue<ExploreSection> emptyItemsOnError(Throwable throwable) {
        return OptionalValue.empty();
    }

    /**
     * Creates an observable that fetches a page of explore items
     * @param query Key of the page to fetch
     * @return Item section
     */
    public Observable<OptionalValue<ExploreSection>> fetchItemsByQuery(String query) {
        // Same flow as fetchItems, with the page chosen by the query key.
        return api.getExploreItemsPage(query)
                .doOnNext(this::updateHasNextForQuery)
                .map(this::parseQueryPage)
                .onErrorReturn(ExploreRepository::emptyQueryPageOnError);
    }

    private void updateHasNextForQuery(ApiResult result) {
        JSONObject meta = result.getJson().optJSONObject("meta");
        this.hasNext = JsonUtils.optBooleanOrDefault(meta, "has_next", false);
    }

    private OptionalValue<ExploreSection> parseQueryPage(ApiResult result) {
        JsonAdapter<ExploreSection> adapter = moshi.adapter(ExploreSection.class);
        try {
            return OptionalValue.of(adapter.fromJson(
                    result.getJson().optJSONObject("data").toString()));
        } catch (Exception e) {
            //parsing error
        }
        return OptionalValue.empty();
    }

    private static OptionalValue<ExploreSection> emptyQueryPageOnError(Throwable throwable) {
        return OptionalValue.empty();
    }

    /**
     * Creates an observable that reads categories from the master cache
     * and completes
     * @return List of categories
     */
    public Observable<List<ExploreCategory>> fetchCategories() {
        // Each cached category object is mapped, then toList gathers them into one emitted list.
        // There is no error fallback here, so a failing conversion fails the stream.
        return Observable.just(MasterCache.getMasterArray("Categories"))
                .flatMap(ExploreRepository::toCategories)
                .map(ExploreRepository::toCategory)
                .toList();
    }

    private static Observable<JSONObject> toCategories(JSONArray json) {
        // flatMap turns the array into one emission per JSON object.
        return Observable.from(JsonUtils.toJsonObjectList(json));
    }

    private static ExploreCategory toCategory(JSONObject json) {
        return ExploreCategory.fromJson(json);
    }

    public Observable<List<SearchKeys>> selectSearchKeys(SearchKeys keys) {
        // Observable.just is evaluated here, so the history entry is deleted when this method is
        // called, not when it is subscribed.
        searchKeysSelector.deleteSearch(keys);
        return Observable.<List<SearchKeys>>just(searchKeysSelector.getHistory());
    }

    public Observable<List<SearchKeys>> fetchItemsForKeys(SearchKeys keys) {
        // Deletes the condition on the server by keys.id, then stores the keys locally and emits
        // the store's list. Errors are not caught here and reach the subscriber.
        return api.deleteSearchCondition(keys.id)
                .map(result -> cacheKeysAndGet(keys, result));
    }

    private List<SearchKeys> cacheKeysAndGet(SearchKeys keys, ApiResult result) {
        // The store is written before it is read, so the emitted list is read after this write.
        keysStore.storeSearchKey(keys);
        return keysStore.getSearchKeys();
    }
}

/*
 * Supplies the search screen's data as RxJava Observables: local history from keyManager, saved
 * searches and trending keywords fetched through api, and keyword suggestions read from the
 * storage cache before falling back to api. Loading saved searches also writes the parsed keys
 * into historyManager, so the stored keys follow the server's latest list. Three of the four
 * remote loads turn errors into an empty list or null, so a failing request still emits a value.
 * The four package-private fields are assigned from outside after construction, and every method
 * reads them, so they must be set first.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.lang.StringCache;
import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.mvvm.search.item.HistoryItem;
import com.rensafen.mercari.mvvm.search.item.SavedItem;
import com.rensafen.mercari.mvvm.search.item.TrendingListItem;
import com.rensafen.mercari.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class SearchModel {
    SearchRepository api;
    SearchHistoryManager keyManager;
    SearchKeysManager historyManager;
    StringCache storage;

    public Observable<List<HistoryItem>> loadHistory() {
        // getHistory runs when loadHistory is called, not when it is subscribed, and the whole
        // history is emitted as one list.
        return Observable.from(keyManager.getHistory())
                .map(HistoryItem::new)
                .toList()
                ;
    }

    public Observable<List<SavedItem>> loadSaved() {
        // Errors from the request, extraction or parsing all become an empty list, so this source
        // still emits a value when the fetch fails.
        return api.getSearchConditions()
                .map(SearchModel::extractData)
                .map(this::parseSavedSearches)
                .onErrorReturn(SearchModel::emptyListOnError);
    }

    private static JSONArray extractData(ApiResult apiResult) {
        JSONObject json = apiResult.getJson();
        // optJSONArray yields null when "data" is missing or not an array, and that null is handed
        // on to parseSearchKeys.
        return json.optJSONArray("data");
    }

    private List<SavedItem> parseSavedSearches(JSONArray data) {
        List<SearchKeys> keysList = historyManager.parseSearchKeys(data);
        // An empty or null parse clears the stored keys instead of saving, so stale saved searches
        // do not outlive an empty server response.
        if (CollectionUtils.isEmpty(keysList)) {
            historyManager.clearSearchKeys();
        } else {
            historyManager.saveSearchKeys(keysList);
        }

        List<SavedItem> items = new ArrayList<>();
        // Runs synchronously over the in-memory list and yields exactly one list, which is empty
        // when keysList is empty.
        items.addAll(Observable.from(keysList)
                .map(SavedItem::new)
                .toList()
                .toBlocking()
                .single());
        return items;
    }

    /**
     * The raw List return type lets this one handler serve as the fallback for a List<SavedItem>
     * stream.
     */
    private static List emptyListOnError(Throwable e) {
        return new ArrayList();
    }

    public Observable<TrendingListItem> loadTrending() {
        return api.getTrendingKeywords()
                .map(SearchModel::parseTrending)
                .map(TrendingListItem::new)
                .onErrorReturn(SearchModel::nullOnError);
    }

    private static List parseTrending(ApiResult apiResult) {
        JSONObject jsonObject = apiResult.getJson();
        return SearchSection.parseJsonArray(jsonObject.optJSONArray("data"));
    }

    private static TrendingListItem nullOnError(Throwable throwable) {
        return null;
    }

    /**
     * Both the delete and the history read happen immediately on call, and the emitted list is the
     * history as read after deleteSearch.
     */
    public Observable<List<SearchKeys>> addHistory(SearchKeys keys) {
        keyManager.deleteSearch(keys);
        return Observable.just(keyManager.getHistory());
    }

    public Observable<List<SearchKeys>> deleteHistory(SearchKeys keys) {
        // The local update runs only after the server delete emits, and errors from it reach the
        // subscriber with no fallback.
        return api.deleteSearchCondition(keys.id)
                .map((ApiResult apiResult) -> removeHistoryEntry(keys, apiResult));
    }

    private List removeHistoryEntry(SearchKeys keys, ApiResult result) {
        // The server result is ignored; the keys are stored and the full stored list is returned.
        historyManager.storeSearchKey(keys);
        return historyManager.getSearchKeys();
    }

    public Observable<List<SearchSection>> loadSuggestions(final String keyword) {
        String cached = storage.get(keyword);
        // A cached entry that parses to null or to an empty list falls through to a network
        // request.
        List<SearchSection> cachedSuggestions = cached != null ? SearchSection.parseJson(cached) : null;
        if (cachedSuggestions != null && cachedSuggestions.size() > 0) {
            return Observable.just(cachedSuggestions);
        }

        return api.searchTerms(keyword)
                .map(SearchModel::extractArray)
                .doOnNext((JSONArray data) -> {
                    cacheSuggestions(keyword, data);
                })
                .map(SearchSection::parseJsonArray)
                .onErrorReturn(SearchModel::emptyOnError)
                ;
    }

    private static JSONArray extractArray(ApiResult apiResult) {
        JSONObject json = apiResult.getJson();
        return json.optJSONArray("data");
    }

    private void cacheSuggestions(String keyword, JSONArray data) {
        // The keyword is used as the cache key exactly as given, so "Bag" and "bag" are cached
        // separately.
        storage.put(keyword, data.toString());
    }

    private static List emptyOnError(Throwable t) {
        return new ArrayList();
    }

}

/*
 * Fetches saved search conditions from the server, parses them into SearchKeys and mirrors the
 * result into SearchKeysManager, and also deletes conditions. Listing never reports an error; it
 * turns any failure into an empty list. Deletion has no fallback, so its errors reach the
 * subscriber.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.manager.SearchKeysManager;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public class SavedSearchRepository {

    SavedSearchApi api;

    SearchKeysManager manager;

    public Observable<List<SearchKeys>> getSavedSearchKeys() {
        // onErrorReturn covers the request and both map steps. A failure anywhere emits an empty
        // list, and because parseSearchKeys is skipped the manager's stored keys stay as they
        // were.
        return api.fetchSearchConditions()
                .map(SavedSearchRepository::extractDataArray)
                .map(this::parseSearchKeys)
                .onErrorReturn(SavedSearchRepository::emptyListOnError);
    }

    private static JSONArray extractDataArray(ApiResult r) {
        // optJSONArray returns null when "data" is missing or is not an array, so the manager's
        // parser must cope with null.
        return r.getJson().optJSONArray("data");
    }

    private List<SearchKeys> parseSearchKeys(final JSONArray searchConditions) {
        List<SearchKeys> searchKeys = manager.parseSearchKeys(searchConditions);
        // An empty parsed list clears the manager's stored keys, and a non-empty one is saved, so
        // the manager matches the latest successful fetch.
        if (CollectionUtils.isEmpty(searchKeys)) {
            manager.clearSearchKeys();
        } else {
            manager.saveSearchKeys(searchKeys);
        }
        return searchKeys;
    }

    private static List emptyListOnError(Throwable e) {
        return new ArrayList();
    }

    public Observable<List<SearchKeys>> deleteSavedSearch(SearchKeys keys) {
        // The manager is touched only after the delete request emits a result; if the request
        // errors, the map never runs.
        return api.deleteSearchCondition(keys.id)
                .map(r -> removeAndReload(keys, r));
    }

    /**
     * Passes the keys to the manager's storeSearchKey, then returns the manager's current list as
     * the new contents for the screen.
     */
    private List<SearchKeys> removeAndReload(SearchKeys keys, ApiResult r) {
        manager.storeSearchKey(keys);
        return manager.getSearchKeys();
    }

}

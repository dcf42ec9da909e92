/*
 * Forwards like and unlike requests for an item id to the injected SearchResultApi and returns its
 * ApiResult observables unchanged; api must be set before either call.
 */
package com.rensafen.mercari.feature.searchresult.list;

import com.rensafen.mercari.feature.searchresult.SearchResultApi;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;

@Deprecated
public class SearchResultListRepository {
    SearchResultApi api;

    public Observable<ApiResult> likeItem(String id) {
        return api.likeItem(id);
    }

    public Observable<ApiResult> unlikeItem(String id) {
        return api.unlikeItem(id);
    }
}

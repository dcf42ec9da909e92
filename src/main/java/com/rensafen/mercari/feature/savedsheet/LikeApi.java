/*
 * Builds parameter maps for the likes endpoints and passes them to the inherited post and get
 * helpers, each of which returns an Observable of ApiResult. The history calls use post, while
 * adding and removing a like use get with the item id as the only parameter.
 */
package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * API client for the /likes endpoint
 */
public class LikeApi extends BaseApiClient {

    public LikeApi(ApiCall.PassThroughCall client, RequestFactory requestFactory) {
        super(client, requestFactory);
    }

    /**
     * The limit is sent as its decimal string, so 20 becomes "20".
     */
    public Observable<ApiResult> getLikesHistory(int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + limit);

        return post("likes/history", params);
    }

    /**
     * Same request as getLikesHistory with an extra max_pager_id parameter, which callers can fill
     * from a SavedItem's pagerId to ask for later history.
     */
    public Observable<ApiResult> getLikesHistoryAfter(String pagerId, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("max_pager_id", pagerId);
        params.put("limit", "" + limit);

        return post("likes/history", params);
    }

    public Observable<ApiResult> addLike(String itemId) {
        Map<String, String> payload = new HashMap<>();
        payload.put("item_id", itemId);

        return get("likes/add", payload);
    }

    public Observable<ApiResult> removeLike(String itemId) {
        Map<String, String> payload = new HashMap<>();
        payload.put("item_id", itemId);

        return get("likes/del", payload);
    }

}

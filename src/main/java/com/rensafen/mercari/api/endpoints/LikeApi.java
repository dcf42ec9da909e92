/*
 * Adds or removes a like on an item. Both calls send only item_id through the base client's get
 * method and differ only in the path, likes/add or likes/del.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class LikeApi extends BaseApiClient {
    public LikeApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> addLike(String itemId) {
        Map<String, String> params = new HashMap<>();
        // itemId is stored as given, so a null id goes into the map as a null value.
        params.put("item_id", itemId);
        return get("likes/add", params);
    }

    public Observable<ApiResult> deleteLike(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        return get("likes/del", params);
    }
}

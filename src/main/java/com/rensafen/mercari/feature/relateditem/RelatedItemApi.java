/*
 * Sends the three related-item requests through the base client, each with the item id as its only
 * item_id parameter: related items by POST, like and unlike by GET.
 */
package com.rensafen.mercari.feature.relateditem;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class RelatedItemApi extends BaseApiClient {

    public RelatedItemApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> getRelatedItems(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        // Returns the base client's Observable unchanged; RelatedItemRepository parses the JSON.
        return post("items/related_items", params);
    }

    public Observable<ApiResult> likeItem(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        // Like and unlike differ only in the endpoint path.
        return get("likes/add", params);
    }

    public Observable<ApiResult> unlikeItem(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        return get("likes/del", params);
    }
}

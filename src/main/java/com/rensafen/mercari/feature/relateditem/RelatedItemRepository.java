/*
 * Turns related-item API responses into RelatedItem lists and passes like and unlike calls
 * straight through. The api field is set by RelatedItemRepositoryInjector.
 */
package com.rensafen.mercari.feature.relateditem;

import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public class RelatedItemRepository {

    RelatedItemApi api;

    public Observable<List<RelatedItem>> fetchRelatedItems(String itemId) {
        return api.getRelatedItems(itemId)
                .map(RelatedItemRepository::extractItemsArray)
                .map(RelatedItem::parseList);
    }

    private static JSONArray extractItemsArray(ApiResult response) {
        // optJSONObject and optJSONArray return null for a missing key. A response without data or
        // items therefore makes this or the next step throw, and subscribers receive that as an
        // error.
        return response.getJson()
                .optJSONObject("data")
                .optJSONArray("items");
    }

    public Observable<ApiResult> likeItem(String itemId) {
        return api.likeItem(itemId);
    }

    public Observable<ApiResult> unlikeItem(String itemId) {
        return api.unlikeItem(itemId);
    }

}

/*
 * Home-screen API calls: each method builds a map of string parameters and passes it with an
 * endpoint path to BaseApiClient's post or get, returning the Observable that call produces. Both
 * feed requests ask for on-sale, trading and sold-out listings in the detail item format. getFeed
 * pages by an offset string and takes theme ids, while getCuratedFeed pages by page number.
 */
package com.rensafen.mercari.feature.homescreen;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

public class HomeService extends BaseApiClient {

    public HomeService(ApiCall.PassThroughCall client, RequestFactory requestFactory) {
        super(client, requestFactory);
    }

    public rx.Observable<ApiResult> getFeed(String offset, int limit, String themeIds, String sizeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "on_sale,trading,sold_out");
        params.put("offset", offset);
        // Numbers are sent as decimal strings, so a limit of 20 becomes "20".
        params.put("limit", limit + "");
        params.put("theme_ids", themeIds);
        params.put("size_id", sizeId);
        params.put("_item_format", "detail");

        return post("home_screen/get_feed", params);
    }

    public rx.Observable<ApiResult> getCuratedFeed(int page, int limit, String sizeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "on_sale,trading,sold_out");
        params.put("page", page + "");
        params.put("limit", limit + "");
        params.put("size_id", sizeId);
        params.put("_item_format", "detail");

        return post("home_screen/get_curated", params);
    }

    /**
     * Adding and removing a like both go through get, with the item id as the only parameter.
     */
    public rx.Observable<ApiResult> addLike(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", productId);
        return get("likes/add", params);
    }

    public rx.Observable<ApiResult> removeLike(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", productId);
        return get("likes/del", params);
    }

    public rx.Observable<ApiResult> getDiscoveryMoments() {
        // No parameter map is built; null goes straight to post.
        return post("discovery_moment/get_list", null);
    }
}

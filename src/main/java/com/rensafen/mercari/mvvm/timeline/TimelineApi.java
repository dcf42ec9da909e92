/*
 * Wraps the timeline's HTTP POST endpoints. Each method builds its form parameters and returns the
 * Observable from the inherited post call, so that TimelineDataSource can map, cache and parse the
 * result.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

@Deprecated
public class TimelineApi extends BaseApiClient {

    /**
     * Both collaborators are handed unchanged to BaseApiClient.
     */
    public TimelineApi(ApiCall.PassThroughCall call, RequestFactory factory) {
        super(call, factory);
    }


    /**
     * Sends the caller's map as it is; TimelineDataSource fills it with the query plus pager
     * parameters.
     */
    public Observable<ApiResult> getStoreItems(HashMap iss) {
        return post("store/get_items", iss);
    }

    public Observable<ApiResult> getLikeHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "on_sale");
        // Limits go in as strings, here "21", because the parameter map is String to String.
        map.put("limit", String.valueOf(21));
        return post("likes/history", map);
    }


    public Observable<ApiResult> getGoodSellers() {
        Map<String, String> map  = new HashMap<>();
        map.put("type", "good_seller");
        return post("user_types/get_list", map);
    }

    public Observable<ApiResult> getBrowseHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "on_sale");
        map.put("limit", String.valueOf(21));
        return post("browse_item_history/history", map);
    }

    public Observable<ApiResult> getPersonalizedItems() {
        Map<String, String> map = new HashMap<>();
        map.put("limit", String.valueOf(8));
        return post("personalized_items/get_items", map);
    }

    public Observable<ApiResult> getFollowingUsersItems() {
        return post("items/get_following_users_items", null);
    }
}

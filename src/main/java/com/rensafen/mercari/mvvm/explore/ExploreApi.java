/*
 * Wraps the explore, trending keyword and saved search condition endpoints as Observables built by
 * the inherited post call. Item requests ask for 60 results per call, and the paged variant adds a
 * cursor.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class ExploreApi extends BaseApiClient {

    public ExploreApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> getTrendingKeywords() {
        return post("trending_keywords/get", null);
    }

    public Observable<ApiResult> getSearchConditions() {
        return post("search_condition/conditions", null);
    }

    public Observable<ApiResult> getExploreItems() {
        Map<String, String> params = new HashMap<>();
        params.put("limit", "60");
        return post("explore/get_items", params);
    }

    /**
     * Same request as getExploreItems plus max_pager_id, which tells the server where the next
     * page of 60 starts.
     */
    public Observable<ApiResult> getExploreItemsPage(String maxPagerId) {
        Map<String, String> params = new HashMap<>();
        params.put("max_pager_id", maxPagerId);
        params.put("limit", "60");
        return post("explore/get_items", params);
    }

    /**
     * use_search_params is always sent as "1" together with the saved search id.
     */
    public Observable<ApiResult> deleteSearchCondition(String savedSearchId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", savedSearchId);
        params.put("use_search_params", "1");
        return post("search_condition/delete", params);
    }
}

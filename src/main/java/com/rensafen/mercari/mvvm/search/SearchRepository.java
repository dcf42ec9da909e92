/*
 * Wraps four search endpoints as POST calls through BaseApiClient, each returning an Observable of
 * ApiResult. Term search and condition deletion build parameter maps, and the conditions and
 * trending keyword requests send no parameters.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * API client for search terms, saved search conditions and trending keywords.
 */
public class SearchRepository extends BaseApiClient {
    public SearchRepository(ApiCall.PassThroughCall call, RequestFactory factory) {
        super(call, factory);
    }

    public Observable<ApiResult> searchTerms(String searchWord) {
        Map<String, String> param = new HashMap<>();
        param.put("word", searchWord);
        // The flag "1" is sent with both term searches and deletions.
        param.put("use_search_params", "1");
        return this.post("search_index/terms", param);
    }

    public Observable<ApiResult> getSearchConditions() {
        // Null params means the request carries no parameters.
        return this.post("search_condition/conditions", null);
    }

    public Observable<ApiResult> getTrendingKeywords() {
        return this.post("trending_keywords/get", null);
    }

    public Observable<ApiResult> deleteSearchCondition(String conditionId) {
        Map<String, String> param = new HashMap<>();
        // The condition id is sent unchanged under the key id.
        param.put("id", conditionId);
        param.put("use_search_params", "1");
        return this.post("search_condition/delete", param);
    }
}

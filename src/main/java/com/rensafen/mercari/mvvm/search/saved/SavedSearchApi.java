/*
 * Client for the saved-search endpoints; both calls go through BaseApiClient's post helper and
 * return its ApiResult stream.
 */
package com.rensafen.mercari.mvvm.search.saved;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class SavedSearchApi extends BaseApiClient {
    public SavedSearchApi(ApiCall.PassThroughCall client, RequestFactory requestFactory) {
        super(client, requestFactory);
    }

    public Observable<ApiResult> fetchSearchConditions() {
        // The list request sends no parameters.
        return post("search_condition/conditions", null);
    }

    public Observable<ApiResult> deleteSearchCondition(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Every delete request carries the condition id together with a fixed use_search_params
        // value of "1".
        params.put("use_search_params", "1");
        return post("search_condition/delete", params);
    }
}

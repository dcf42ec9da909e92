/*
 * Builds request parameters for the search-result endpoints and hands them to BaseApiClient's get
 * or post, returning an Observable of ApiResult for the caller to subscribe to.
 */
package com.rensafen.mercari.feature.searchresult;

import android.text.TextUtils;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

public class SearchResultApi extends BaseApiClient {
    public SearchResultApi(ApiCall.PassThroughCall apiCall, RequestFactory requestFactory) {
        super(apiCall, requestFactory);
    }

    public Observable<ApiResult> likeItem(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("item_id", id);
        return get("likes/add", map);
    }

    public Observable<ApiResult> unlikeItem(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("item_id", id);
        return get("likes/del", map);
    }

    public Observable<ApiResult> saveSearchCondition(JSONObject json) {
        // The JSON object is flattened to a map of strings because requests take string
        // parameters.
        Map<String, String> map = JsonUtils.toStringMap(json);
        return get("search_condition/save", map);
    }

    public Observable<ApiResult> searchItems(JSONObject json, int page) {
        Map<String, String> map = JsonUtils.toStringMap(json);
        // The page is added as decimal text, so 3 becomes "3", and it replaces any page key
        // already taken from the JSON.
        map.put("page", page + "");
        return post("search_index/search", map);
    }

    public Observable<ApiResult> getItemGroup(String idsJoined) {
        // Only the first id of the comma-joined list is sent, so "12,34" sends id 12.
        String ids[] = TextUtils.split(idsJoined, ",");
        Map<String, String> map = new HashMap<>();
        map.put("id", ids[0]);
        return post("item_groups/get_group", map);
    }
}

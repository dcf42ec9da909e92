/*
 * Fetches an item from items/get by id. It can also add analytics fields: ItemDetailAnalyticsData
 * writes them into a scratch JSONObject, and each is then flattened into a string request
 * parameter.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

public class ItemApi extends BaseApiClient {
  public ItemApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> getItem(String id) {
    Map<String, String> params = new HashMap<>();
    params.put("id", id);
    return post("items/get", params);
  }

  public Observable<ApiResult> getItemWithAnalytics(String id, ItemDetailAnalyticsData itemDetailAnalyticsData) {
    Map<String, String> params = new HashMap<>();
    params.put("id", id);
    JSONObject jsonObject = new JSONObject();
    // itemDetailAnalyticsData is not null-checked here, so a null argument throws
    // NullPointerException. Keys are copied after id, so an analytics key named id would replace
    // the item id.
    itemDetailAnalyticsData.setAnalyticsData(jsonObject);
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String next = keys.next();
      params.put(next, JsonUtils.optString(jsonObject, next));
    }
    return post("items/get", params);
  }
}

/*
 * Requests transactions/get_init for an item with a checksum. It can also append analytics fields
 * that ItemDetailAnalyticsData writes into a scratch JSONObject, each copied into the map as a
 * string.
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

public class TransactionApi extends BaseApiClient {

  public TransactionApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> getInitTransaction(String transactionId, String sha1, ItemDetailAnalyticsData itemDetailAnalyticsData) {
    Map<String, String> params = new HashMap<>();
    // The transactionId argument is sent under item_id, and sha1 under _checksum.
    params.put("item_id", transactionId);
    params.put("_checksum", sha1);
    // With null analytics data, only item_id and _checksum are sent. Otherwise an analytics key
    // with either name would overwrite that entry, since it is put later.
    if (itemDetailAnalyticsData != null) {
      JSONObject jsonObject = new JSONObject();
      itemDetailAnalyticsData.setAnalyticsData(jsonObject);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String next = keys.next();
        params.put(next, JsonUtils.optString(jsonObject, next));
      }
    }
    return post("transactions/get_init", params);
  }
}

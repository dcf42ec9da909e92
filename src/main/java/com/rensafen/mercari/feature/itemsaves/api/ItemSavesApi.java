/*
 * Client for the item endpoint that lists the users who liked an item, built on BaseApiClient's
 * post helper.
 */
package com.rensafen.mercari.feature.itemsaves.api;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;

import rx.Observable;

public class ItemSavesApi extends BaseApiClient {

  public ItemSavesApi(ApiCall.PassThroughCall call, RequestFactory requestFactory) {
    super(call, requestFactory);
  }

  /**
   * All three arguments go in as strings under offset, limit and id. The paging values are passed
   * through unparsed, so callers must supply them already formatted.
   */
  public Observable<ApiResult> getLikedUsers(String itemId, String offset, String limit) {
    HashMap<String, String> params = new HashMap<>();
    params.put("offset", offset);
    params.put("limit", limit);
    params.put("id", itemId);
    return post("items/get_liked_users", params);
  }
}

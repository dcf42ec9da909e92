/*
 * Sends a Facebook access token to facebook/connect using the base client's get method.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class FacebookApi extends BaseApiClient {

  public FacebookApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> connectFacebook(String facebookAccessToken) {
    Map<String, String> params = new HashMap<>();
    // A null token is sent as an empty string, so the facebook_access_token key is always present.
    if (facebookAccessToken == null) {
      facebookAccessToken = "";
    }
    params.put("facebook_access_token", facebookAccessToken);
    return get("facebook/connect", params);
  }
}

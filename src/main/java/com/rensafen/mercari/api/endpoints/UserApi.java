/*
 * Wraps three user endpoints. The identity update by email confirmation goes through the base
 * client's get method, while the profile lookup and the name-prefix search go through post.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class UserApi extends BaseApiClient {

  public UserApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> updateIdentityWithEmail(Map<String, String> map) {
    return get("users/update_identity_with_email_confirmation", map);
  }

  public Observable<ApiResult> getProfile(Map<String, String> map) {
    return post("users/get_profile", map);
  }

  public Observable<ApiResult> searchByNamePrefix(String namePrefix, String offset, String limit) {
    // offset and limit arrive as strings and are stored as given, so a null value is kept as a
    // null map entry.
    HashMap<String, String> params = new HashMap<>();
    params.put("offset", offset);
    params.put("limit", limit);
    params.put("name_prefix", namePrefix);
    return post("users/search_name_prefix", params);
  }
}

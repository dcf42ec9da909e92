/*
 * Marked deprecated. Each method forwards the caller's parameter map unchanged, through the base
 * client's post method, to a search, trending-keyword or saved-search-condition path.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.Map;

import rx.Observable;

@Deprecated
public class SearchApi extends BaseApiClient {
  public SearchApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> searchTerms(Map<String, String> map) {
    return post("search_index/terms", map);
  }

  public Observable<ApiResult> getTrendingKeywords(Map<String, String> map) {
    return post("trending_keywords/get", map);
  }

  public Observable<ApiResult> getSearchConditions() {
    // Lists the saved conditions with no parameters, passing null as the map.
    return post("search_condition/conditions", null);
  }

  public Observable<ApiResult> deleteSearchCondition(Map<String, String> map) {
    return post("search_condition/delete", map);
  }
}

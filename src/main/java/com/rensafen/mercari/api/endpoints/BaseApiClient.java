/*
 * Shared base for the endpoint classes. Each subclass builds a parameter map and calls post or
 * get. These build a request through the RequestFactory, run it through the PassThroughCall, and
 * wrap the JSON reply together with its path in an ApiResult.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

public abstract class BaseApiClient {
  private ApiCall.PassThroughCall client;
  private RequestFactory requestBuilder;

  public BaseApiClient(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    this.client = passThroughCall;
    this.requestBuilder = requestFactory;
  }

  protected Observable<ApiResult> post(String str, Map<String, String> map) {
    // The parameters go into the URL through buildUrl(str, map), and the request comes from
    // requestBuilder.get. subscribeOn(io) moves the subscription onto RxJava's io scheduler, away
    // from the caller's thread.
    return client.toObservable(requestBuilder.get(requestBuilder.buildUrl(str, map).build())).map(response -> toResponse2(str, response)).toObservable().subscribeOn(rx.schedulers.Schedulers.io());
  }

  private static ApiResult toResponse2(String str, JSONObject jsonObject) {
    return new ApiResult(str, jsonObject);
  }

  protected Observable<ApiResult> get(String str, Map<String, String> map) {
    // Here the URL carries only the path, and the map is passed separately to requestBuilder.post.
    return client.toObservable(requestBuilder.post(requestBuilder.buildUrl(str).build(), map)).map(jsonObject -> toResponse(str, jsonObject)).toObservable().subscribeOn(rx.schedulers.Schedulers.io());
  }

  private static ApiResult toResponse(String str, JSONObject jsonObject) {
    return new ApiResult(str, jsonObject);
  }
}

/*
 * Creates, counters, accepts or declines offers. Each method puts its ids and price into a fresh
 * map and sends it through the base client's get method to an offer/ path.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class OfferApi extends BaseApiClient {
  public OfferApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> createOffer(String itemId, String offerPrice) {
    Map<String, String> params = new HashMap<>();
    // Only creating an offer is keyed by item_id; the other three calls identify the existing
    // offer by offer_id.
    params.put("item_id", itemId);
    // offerPrice is sent as the caller's string, with no parsing or range check here.
    params.put("offer_price", offerPrice);
    return get("offer/create", params);
  }

  public Observable<ApiResult> counterOffer(String offerId, String offerPrice) {
    Map<String, String> params = new HashMap<>();
    params.put("offer_id", offerId);
    params.put("offer_price", offerPrice);
    return get("offer/counter", params);
  }

  public Observable<ApiResult> acceptOffer(String offerId) {
    Map<String, String> params = new HashMap<>();
    params.put("offer_id", offerId);
    return get("offer/accept", params);
  }

  public Observable<ApiResult> declineOffer(String offerId) {
    Map<String, String> params = new HashMap<>();
    params.put("offer_id", offerId);
    return get("offer/decline", params);
  }
}

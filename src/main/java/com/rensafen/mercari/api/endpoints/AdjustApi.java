/*
 * Sends the device's Android ID and advertising ID to the adjust/device_id path through the base
 * client's get method, which hands the parameter map to the request factory's post builder.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class AdjustApi extends BaseApiClient {
  public AdjustApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
    super(passThroughCall, requestFactory);
  }

  public Observable<ApiResult> sendDeviceId(String androidId, String gpsAdid) {
    Map<String, String> params = new HashMap<>();
    // Null IDs become empty strings, so both keys are always present with a non-null value.
    if (androidId == null) {
      androidId = "";
    }
    params.put("android_id", androidId);
    if (gpsAdid == null) {
      gpsAdid = "";
    }
    params.put("gps_adid", gpsAdid);
    return get("adjust/device_id", params);
  }
}

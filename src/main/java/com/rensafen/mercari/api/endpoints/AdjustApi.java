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

  /**
   * Null ids become empty strings, so both keys are always sent and the map never holds null.
   */
  public Observable<ApiResult> sendDeviceId(String str, String str2) {
    Map<String, String> hashMap = new HashMap<>();
    String str3 = "android_id";
    if (str == null) {
      str = "";
    }
    hashMap.put(str3, str);
    str3 = "gps_adid";
    if (str2 == null) {
      str2 = "";
    }
    hashMap.put(str3, str2);
    return get("adjust/device_id", hashMap);
  }
}

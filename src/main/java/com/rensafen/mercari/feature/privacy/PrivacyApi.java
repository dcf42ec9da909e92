/*
 * Client for two privacy review endpoints: fetching reviews and recording a user's decision on
 * one. Both return an Observable of ApiResult from BaseApiClient helpers.
 */
package com.rensafen.mercari.feature.privacy;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class PrivacyApi extends BaseApiClient {

    public PrivacyApi(ApiCall.PassThroughCall call, RequestFactory requestFactory) {
        super(call, requestFactory);
    }

    public Observable<ApiResult> getReviews() {
        // The request carries no parameters, so null is passed as the parameter map.
        return post("privacy_review/gets", null);
    }

    public Observable<ApiResult> saveReview(int id, int version, boolean isAccepted) {
        // Numbers become decimal strings, so id 7 and version 2 are sent as "7" and "2". The
        // decision is sent as accepted or declined. This call goes through get, unlike getReviews.
        Map<String, String> params = new HashMap<>();
        params.put("review_id", id + "");
        params.put("version", version + "");
        String status = isAccepted ? "accepted" : "declined";
        params.put("status", status);
        return get("privacy_review/save", params);
    }
}

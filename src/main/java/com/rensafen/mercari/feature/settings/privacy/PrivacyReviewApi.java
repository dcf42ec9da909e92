/*
 * Thin client for the two privacy review endpoints, built on BaseApiClient's get and post helpers,
 * which return ApiResult observables.
 */
package com.rensafen.mercari.feature.settings.privacy;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class PrivacyReviewApi extends BaseApiClient {

    public PrivacyReviewApi(ApiCall.PassThroughCall passThroughCall,
                            RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> saveReview(int reviewId, int version, String status) {
        // Every parameter is a string; numbers are joined with "" so that reviewId 12 becomes
        // "12".
        Map<String, String> params = new HashMap<>();
        params.put("review_id", reviewId + "");
        params.put("version", version + "");
        params.put("status", status);
        return get("privacy_review/save", params);
    }

    public Observable<ApiResult> getReviews() {
        // No parameters are sent when fetching the review list.
        return post("privacy_review/gets",
                null);
    }
}

/*
 * Turns the API's review response into a list of PrivacyReview objects and passes saves through
 * unchanged. fetchReviews flattens each ApiResult into its reviews and collects them with toList,
 * so one list is emitted when the API observable completes.
 */
package com.rensafen.mercari.feature.settings.privacy;

import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class PrivacyReviewRepository {

    PrivacyReviewApi api;

    public PrivacyReviewRepository() {
    }

    public Observable<List<PrivacyReview>> fetchReviews() {
        return api.getReviews()
                .flatMap(PrivacyReviewRepository::toReviewObservable)
                .toList();
    }

    private static Observable toReviewObservable(ApiResult response) {
        JSONObject root = response.getJson();
        JSONObject data = root.optJSONObject("data");
        // Reviews are read from data.reviews in the response JSON, for example
        // {"data":{"reviews":[...]}}.
        JSONArray reviews = data.optJSONArray("reviews");
        return Observable.from(PrivacyReview.parseList(reviews));
    }

    public Observable<ApiResult> saveReview(int reviewId, int version, String status) {
        return api.saveReview(reviewId, version, status);
    }
}

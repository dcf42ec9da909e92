/*
 * Turns privacy API responses into Review lists and forwards save requests. loadReviews reads the
 * reviews array under data and converts it with Review.fromJsonArray. loadUndeterminedReviews
 * keeps only reviews whose status is not_determined, gathered back into one list.
 */
package com.rensafen.mercari.feature.privacy;

import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public class PrivacyReviewRepository {
    /**
     * Set by PrivacyReviewRepositoryInjector; it must be assigned before any method here is
     * called.
     */
    PrivacyApi api;

    public Observable<List<Review>> loadReviews() {
        return api.getReviews()
                .map(response -> parseReviews(response))
                .map(Review::fromJsonArray);
    }

    private static JSONArray parseReviews(ApiResult response) {
        // optJSONObject returns null when data is absent, so calling optJSONArray on it throws
        // inside map, and Rx passes that exception to the subscriber's error path.
        return response.getJson().optJSONObject("data").optJSONArray("reviews");
    }

    public Observable<List<Review>> loadUndeterminedReviews() {
        // toList emits one list after the source completes, and that list is empty when no review
        // matches.
        return loadReviews()
                .flatMap(Observable::from)
                .filter(review -> isUndetermined(review))
                .toList();
    }

    private static Boolean isUndetermined(Review review) {
        return "not_determined".equals(review.status);
    }

    public Observable<ApiResult> saveReview(Review review, boolean isAccepted) {
        return api.saveReview(review.id, review.version, isAccepted);
    }

}

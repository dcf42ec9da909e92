/*
 * Wraps FollowApi for the list screens. Each list call records the response's meta.has_next flag
 * as a side effect and then maps data.friends into FollowUser objects. Followers and followings
 * write the same hasNext field, so it reflects whichever list response arrived last. follow and
 * unfollow pass straight through to the API.
 */
package com.rensafen.mercari.mvvm.follow;

import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class FollowRepository {

    /**
     * Set from outside through FollowRepositoryInjector, and used by every request here.
     */
    FollowApi api;

    private boolean hasNext;

    public Observable<List<FollowUser>> getFollowers(String userId, String pagerId) {
        // doOnNext runs before map, so hasNext already holds the new page's flag when subscribers
        // receive the parsed users.
        return api.getFollowers(userId, pagerId)
                .doOnNext(this::updateFollowersMeta)
                .map(FollowRepository::parseFollowers);
    }

    private void updateFollowersMeta(ApiResult result) {
        JSONObject meta = result.getJson().optJSONObject("meta");
        // When has_next is absent the default false is stored, which stops further paging in the
        // view model.
        hasNext = JsonUtils.optBooleanOrDefault(meta, "has_next", false);
    }

    private static List<FollowUser> parseFollowers(ApiResult result) {
        // Both list endpoints put their users under data.friends, so parseFollowings reads the
        // same path.
        JSONObject data = result.getJson().optJSONObject("data");
        JSONArray items = data.optJSONArray("friends");
        return FollowUser.fromJsonArray(items);
    }

    public Observable<List<FollowUser>> getFollowings(String userId, String pagerId) {
        return api.getFollowings(userId, pagerId)
                .doOnNext(this::updateFollowingsMeta)
                .map(FollowRepository::parseFollowings);
    }

    private void updateFollowingsMeta(ApiResult result) {
        JSONObject meta = result.getJson().optJSONObject("meta");
        hasNext = JsonUtils.optBooleanOrDefault(meta, "has_next", false);
    }

    private static List<FollowUser> parseFollowings(ApiResult result) {
        JSONObject data = result.getJson().optJSONObject("data");
        JSONArray items = data.optJSONArray("friends");
        return FollowUser.fromJsonArray(items);
    }

    public boolean hasNext() {
        return hasNext;
    }

    public Observable<ApiResult> follow(String userId) {
        return api.follow(userId);
    }

    public Observable<ApiResult> unfollow(String userId) {
        return api.unfollow(userId);
    }
}

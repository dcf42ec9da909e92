/*
 * Wraps UserApi for ProfileViewModel: getProfile turns the profile reply into a UserProfile, while
 * follow, unfollow, like and unlike pass the API observables through unchanged.
 */
package com.rensafen.mercari.mvvm.profile;

import com.rensafen.mercari.models.ApiResult;

import org.json.JSONObject;

import rx.Observable;

public class UserRepository {

    UserApi api;

    /**
     * Package-private, so instances come from UserRepositoryFactory, which also sets api.
     */
    UserRepository() {

    }

    public Observable<UserProfile> getProfile(String userId) {
        return api.fetchProfile(userId)
            .map(UserRepository::toUserProfile);
    }

    private static UserProfile toUserProfile(ApiResult json) {
        // Reads the reply's "data" object. fromJson calls toString on it, so a reply without data
        // fails inside map and reaches the subscriber's error handler.
        JSONObject data = json.getJson().optJSONObject("data");
        return UserProfile.fromJson(data);
    }


    public Observable<ApiResult> follow(String userId) {
        return api.follow(userId);
    }

    public Observable<ApiResult> unfollow(String userId) {
        return api.unfollow(userId);
    }

    public Observable<ApiResult> like(String itemId) {
        return api.like(itemId);
    }

    public Observable<ApiResult> unlike(String itemId) {
        return api.unlike(itemId);
    }


}

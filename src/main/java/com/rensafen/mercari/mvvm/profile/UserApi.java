/*
 * Builds request parameters for the profile, follow and like endpoints and hands them to the
 * inherited post and get of BaseApiClient, returning each reply as an Observable of ApiResult.
 */
package com.rensafen.mercari.mvvm.profile;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class UserApi extends BaseApiClient {

    public UserApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }


    public Observable<ApiResult> fetchProfile(String userId) {
        Map<String, String> params = new HashMap<>();
        // Asks for the profile format of the user; UserRepository later reads the "data" object
        // from this reply.
        params.put("_user_format", "profile");
        params.put("user_id", userId);
        // The profile request is the only one sent with post; follow, unfollow, like and unlike
        // use get.
        return this.post("users/get_profile", params);
    }

    // follow/unfollow the user
    public Observable<ApiResult> follow(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Follow and unfollow both send only user_id, and the path alone selects the action.
        return get("users/follow", params);
    }

    public Observable<ApiResult> unfollow(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        return get("users/unfollow", params);
    }

    // like an item
    public Observable<ApiResult> like(String itemId) {
        Map<String, String> params = new HashMap<>();
        // The item endpoints take the id under item_id; ProfileViewModel takes it from the item
        // JSON's "id".
        params.put("item_id", itemId);
        return this.get("likes/add", params);
    }

    // unlike an item
    public Observable<ApiResult> unlike(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        return this.get("likes/del", params);
    }
}

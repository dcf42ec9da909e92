/*
 * Builds the follow requests on top of BaseApiClient. The follower and following lists are POSTed
 * with user_id and max_pager_id, while follow and unfollow are sent through get with only user_id.
 * Each method returns the base client's Observable unchanged.
 */
package com.rensafen.mercari.mvvm.follow;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class FollowApi extends BaseApiClient {

    public FollowApi(ApiCall.PassThroughCall statusBarHandler, RequestFactory requestFactory) {
        super(statusBarHandler, requestFactory);
    }

    public Observable<ApiResult> getFollowings(String userId, String pagerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // pagerId is the paging cursor: the view model passes an empty string for the first page
        // and the last loaded user's pager id for each later page.
        params.put("max_pager_id", pagerId);
        return post("users/following_list", params);
    }

    public Observable<ApiResult> getFollowers(String userId, String pagerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("max_pager_id", pagerId);
        return post("users/follower_list", params);
    }

    public Observable<ApiResult> follow(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Unlike the two list calls, follow and unfollow go through get rather than post.
        return get("users/follow", params);
    }

    public Observable<ApiResult> unfollow(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        return get("users/unfollow", params);
    }
}

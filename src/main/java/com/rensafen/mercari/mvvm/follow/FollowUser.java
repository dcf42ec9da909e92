/*
 * A Gson-mapped record of one user in a follow list: the pager_id paging cursor, the friend id,
 * display fields and follow flags. fromJsonArray converts each array element through fromJson,
 * which turns the JSONObject back into a string and parses it with GsonUtils.
 */
package com.rensafen.mercari.mvvm.follow;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUser {
    /**
     * The cursor sent as max_pager_id to fetch the page that follows this user.
     */
    @SerializedName(value = "pager_id")
    public String pagerId;

    @SerializedName(value = "friend_id")
    public String friendId;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "photo_thumbnail_url")
    public String photoThumbnailUrl;

    /**
     * Mutable: the view model flips it as soon as the follow button is tapped and restores it if
     * the request fails.
     */
    @SerializedName(value = "is_following")
    public boolean isFollowing;

    @SerializedName(value = "is_followable")
    public boolean isFollowable;

    public static FollowUser fromJson(JSONObject json) {
        return GsonUtils.fromJson(json.toString(), FollowUser.class);
    }

    public static List<FollowUser> fromJsonArray(JSONArray array) {
        ArrayList<FollowUser> users = new ArrayList<>();
        // The result keeps the array's order and length, with one user per element.
        int n = array.length();
        for (int i = 0; i < n; i++) {
            JSONObject json = array.optJSONObject(i);
            users.add(FollowUser.fromJson(json));
        }
        return users;
    }
}

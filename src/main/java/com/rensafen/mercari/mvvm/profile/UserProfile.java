/*
 * Holds a user profile that Gson decodes from the reply's data object, with each field bound to
 * its JSON key by SerializedName.
 */
package com.rensafen.mercari.mvvm.profile;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONObject;

public class UserProfile {
    @SerializedName("name") public String name;
    @SerializedName("introduction") public String introduction;
    @SerializedName("photo_url") public String photoUrl;

    @SerializedName("ratings") public Ratings ratings;

    @SerializedName("following_count") public int followingCount;
    @SerializedName("follower_count") public int followerCount;

    @SerializedName("register_sms_confirmation") public String registerSmsConfirmation;
    @SerializedName("email_verified") public boolean emailVerified;
    @SerializedName("facebook_verified") public boolean facebookVerified;

    @SerializedName("is_following") public boolean following;
    @SerializedName("is_followable") public boolean followable;
    @SerializedName("is_official") public boolean official;
    /**
     * Set after Gson parsing, from star_rating_score, by fromJson.
     */
    public float starRatingScore;

    public static UserProfile fromJson(JSONObject jsonObject) {
        UserProfile userProfile = GsonUtils.fromJson(jsonObject.toString(), UserProfile.class);
        // optDouble falls back to -1 when star_rating_score is missing or not a number, so -1
        // marks "no rating"; a value of 4.5 becomes 4.5f.
        userProfile.starRatingScore = (float) jsonObject.optDouble("star_rating_score", -1);
        return userProfile;
    }

    /**
     * Counts of good, normal and bad ratings, taken from the nested ratings object.
     */
    public class Ratings {
        @SerializedName("good") public int goodCount;
        @SerializedName("normal") public int normalCount;
        @SerializedName("bad") public int badCount;
    }
}

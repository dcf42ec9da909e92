/*
 * Gson model for one privacy review: an id, a version, a display title and description, a url and
 * a status string. The screen treats the review as consented when status equals "accepted".
 */
package com.rensafen.mercari.feature.settings.privacy;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class PrivacyReview {
    @SerializedName("review_id")
    public int reviewId;
    @SerializedName("version")
    public int version;
    @SerializedName("setting_title")
    public String settingTitle;
    @SerializedName("setting_description")
    public String settingDescription;
    @SerializedName("url")
    public String url;
    @SerializedName("status")
    public String status;


    public static List<PrivacyReview> parseList(final JSONArray reviews) {
        String entityJson = reviews.toString();
        // The TypeToken subclass keeps List<PrivacyReview> as the target type that
        // GsonUtils.fromJson needs.
        Type listType = new TypeToken<List<PrivacyReview>>() {}.getType();
        return GsonUtils.fromJson(entityJson, listType);
    }

}

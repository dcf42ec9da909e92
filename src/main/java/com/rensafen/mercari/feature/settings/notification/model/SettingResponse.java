/*
 * Gson model for one notification setting entry, mapped from the JSON fields key, value and
 * privacy_review_required.
 */
package com.rensafen.mercari.feature.settings.notification.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class SettingResponse {

    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("privacy_review_required")
    public boolean privacyReviewRequired;

    public static List<SettingResponse> parseList(JSONArray array) {
        String entityJson = array.toString();
        // The anonymous TypeToken subclass keeps List<SettingResponse> as a runtime type so Gson
        // can build a typed list; the array goes through its JSON text for that.
        Type listType = new TypeToken<List<SettingResponse>>() {
        }.getType();

        return GsonUtils.fromJson(entityJson, listType);
    }
}

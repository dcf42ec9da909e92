/*
 * Parses one collection entry from JSON. Gson fills the fields, then fromJson replaces intent with
 * the raw intent object and flattens intent.extra.id into the comma-separated ids string.
 */
package com.rensafen.mercari.feature.homescreen.collection;

import android.text.TextUtils;

import com.rensafen.mercari.feature.homescreen.model.Message;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class CollectionData extends Message {
    public String ids;

    public static CollectionData fromJson(JSONObject json) {
        CollectionData data = GsonUtils.fromJson(json.toString(), CollectionData.class);
        // Taken from the raw JSON, so intent is always the JSONObject found under that key, or
        // null when it is absent.
        data.intent = json.optJSONObject("intent");
        if (data.intent != null) {
            JSONObject extra = data.intent.optJSONObject("extra");
            if (extra != null) {
                // An id array holding 3 and 7 becomes "3,7". When intent or extra is absent, ids
                // keeps whatever Gson set.
                data.ids = TextUtils.join(",", JsonUtils.toList(extra.optJSONArray("id")));
            }
        }

        return data;
    }

    @Override
    public int getViewType() {
        // Fixed view type 5; getType below returns an empty string.
        return 5;
    }

    @Override
    public String getType() {
        return "";
    }
}

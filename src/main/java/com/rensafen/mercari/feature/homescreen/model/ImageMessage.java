/*
 * Builds an image message from JSON with Gson, then copies the raw "intent" object, which is null
 * when that key is missing; reports type "image" and view type 3.
 */
package com.rensafen.mercari.feature.homescreen.model;

import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONObject;

public class ImageMessage extends Message {
    public static ImageMessage fromJson(JSONObject json) {
        ImageMessage message = GsonUtils.fromJson(json.toString(), ImageMessage.class);
        message.intent = json.optJSONObject("intent");
        return message;
    }

    @Override
    public String getType() {
        return "image";
    }

    @Override
    public int getViewType() {
        return 3;
    }
}

/*
 * Builds a text message from JSON with Gson and copies the raw "intent" object, which is null when
 * that key is missing; reports type "text" and view type 2.
 */
package com.rensafen.mercari.feature.homescreen.model;

import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONObject;

public class TextMessage extends Message {
    public static TextMessage fromJson(JSONObject json) {
        TextMessage message = GsonUtils.fromJson(json.toString(), TextMessage.class);
        message.intent = json.optJSONObject("intent");
        return message;
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public int getViewType() {
        return 2;
    }
}

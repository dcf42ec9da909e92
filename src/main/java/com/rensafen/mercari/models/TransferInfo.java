/*
 * Builds a transfer record from JSON via Gson, matching keys to field names. Null input gives a
 * record with null fields.
 */
package com.rensafen.mercari.models;

import com.google.gson.Gson;

import org.json.JSONObject;

public class TransferInfo {
    public String date;
    public String message;

    public static TransferInfo parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new TransferInfo();
        }
        return new Gson().fromJson(jsonObject.toString(), TransferInfo.class);
    }
}

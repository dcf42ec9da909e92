/*
 * Converts a JSON array of shipping-duration entries into a typed list by passing its text to
 * GsonUtils with a matching TypeToken.
 */
package com.rensafen.mercari.models;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class ItemShippingDuration {
    public int id;
    public String name;

    public static List<ItemShippingDuration> parseJson(JSONArray array) {
        Type type = new TypeToken<List<ItemShippingDuration>>() {}.getType();
        return GsonUtils.fromJson(array.toString(), type);
    }
}

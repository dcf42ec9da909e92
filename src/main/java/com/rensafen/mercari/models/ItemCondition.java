/*
 * Converts a JSON array of condition entries into a typed list by passing its text to GsonUtils
 * with a TypeToken for List<ItemCondition>.
 */
package com.rensafen.mercari.models;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class ItemCondition {
    public int id;
    public String name;
    public String subTitle;

    public static List<ItemCondition> parseJson(JSONArray array) {
        Type type = new TypeToken<List<ItemCondition>>() {
        }.getType();
        return GsonUtils.fromJson(array.toString(), type);
    }
}

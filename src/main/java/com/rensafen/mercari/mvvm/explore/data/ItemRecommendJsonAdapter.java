/*
 * A Moshi adapter that turns each item's generic JSON map into a JSONObject for Item.fromApiJson,
 * and writes an Item back as its toString text.
 */
package com.rensafen.mercari.mvvm.explore.data;

import com.rensafen.mercari.models.Item;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.Map;

import org.json.JSONObject;

public class ItemRecommendJsonAdapter {
    @ToJson
    String toJson(Item item) {
        return item.toString();
    }

    @FromJson
    Item fromJson(Map<String , Object> item) {
        JSONObject obj = new JSONObject(item);
        return Item.fromApiJson(obj);
    }
}

/*
 * Gson-mapped model of one curated timeline item (id, name, integer price, thumbnail URLs), with a
 * helper that turns a whole org.json array into a list of these items.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Deprecated
public class CuratedItem {

    @SerializedName("id")
    public String itemId;

    @SerializedName("name")
    public String itemName;

    @SerializedName("price")
    public int price;

    @SerializedName("thumbnails")
    public ArrayList<String> thumbnailUrls;

    public static List<CuratedItem> fromJsonArray(JSONArray jsonArray) {
        // The anonymous TypeToken subclass keeps the generic List<CuratedItem> type at runtime, so
        // Gson builds CuratedItem elements for the list.
        Type listType = new TypeToken<List<CuratedItem>>() {}.getType();
        return GsonUtils.fromJson(jsonArray.toString(), listType);
    }
}

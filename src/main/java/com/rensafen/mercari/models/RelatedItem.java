/*
 * Gson-mapped model of a related item (id, name, price and thumbnail strings) that is converted as
 * a whole list to and from a JSON string.
 */
package com.rensafen.mercari.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@Deprecated
public class RelatedItem {

    private String id;
    private String name;
    private int price;
    private List<String> thumbnails;

    public static List<RelatedItem> parseList(String json) {
        // The anonymous TypeToken keeps the generic list type, so Gson builds RelatedItem elements
        // instead of generic maps.
        Type type = new TypeToken<List<RelatedItem>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static String parseJsonString(List<RelatedItem> items) {
        return new Gson().toJson(items);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }
}

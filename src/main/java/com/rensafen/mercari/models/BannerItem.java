/*
 * Turns a JSON array of banners into BannerItem objects holding an image URL, an intent object and
 * a text. parseList walks the array and fills each new item through the three parse helpers in
 * turn.
 */
package com.rensafen.mercari.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * バナー情報
 *
 */
public class BannerItem {

    public String imageUrl;
    public JSONObject intent;
    public String text;

    /**
     * Returns an empty list for a null array. Entries that are not JSON objects are skipped, so
     * the result can be shorter than the array: an array of three entries with one string gives
     * two items.
     */
    public static List<BannerItem> parseList(JSONArray banners) {
        List<BannerItem> list = new ArrayList<>();
        if (banners == null) {
            return list;
        }

        int size = banners.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = banners.optJSONObject(i);
            if (item == null) {
                continue;
            }
            BannerItem banner = new BannerItem();
            parseImage(item, banner);
            parseIntent(item, banner);
            parseText(item, banner);
            list.add(banner);
        }

        return list;
    }

    /**
     * imageUrl stays null when image_url is missing or not an object. Otherwise it takes the
     * default entry, which optString turns into an empty string when that key is absent.
     */
    static void parseImage(JSONObject item, BannerItem banner) {
        JSONObject url = item.optJSONObject("image_url");
        if (url != null) {
            banner.imageUrl = url.optString("default");
        }

    }

    /**
     * intent is null when the key is missing or its value is not an object.
     */
    static void parseIntent(JSONObject item, BannerItem banner) {
        banner.intent = item.optJSONObject("intent");
    }

    static void parseText(JSONObject item, BannerItem banner) {
        banner.text = item.optString("text");
    }

}

/*
 * Value holder for one keyword banner: an id, a title and the raw keywords array, which the
 * keyword carousels read entry by entry for keyword and intent.
 */
package com.rensafen.mercari.models.banner;

import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordBanner {
    private String bannerId;
    private String title;
    /**
     * Left as JSON; null when the object has no array under keywords.
     */
    private JSONArray keywords;

    public KeywordBanner() {
    }

    /**
     * One banner per array entry, in order, with no filtering or de-duplication.
     */
    public static List<KeywordBanner> parseList(JSONArray array) {
        int count = array.length();

        List<KeywordBanner> banners = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject o = array.optJSONObject(i);
            KeywordBanner banner = parse(o);
            banners.add(banner);
        }

        return banners;
    }

    public static KeywordBanner parse(JSONObject object) {
        KeywordBanner banner = new KeywordBanner();

        banner.bannerId = JsonUtils.optString(object, "banner_id");
        banner.title = JsonUtils.optString(object, "title");
        banner.keywords = object.optJSONArray("keywords");

        return banner;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getTitle() {
        return title;
    }

    public JSONArray getKeywords() {
        return keywords;
    }
}

/*
 * Value holder for one image banner, filled only by parse from a JSON object's banner_id, url,
 * height_ratio and intent fields.
 */
package com.rensafen.mercari.models.banner;

import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerImage {
    private String bannerId;
    private String url;
    /**
     * Banner height as a fraction of its width; ImageBannerCarousel multiplies it by the screen
     * width.
     */
    private float heightRatio;

    /**
     * Kept as JSON text and parsed again on click to open a URL or screen.
     */
    private String intent;

    private BannerImage() {
    }

    /**
     * Keeps array order; optJSONObject yields null for a non-object entry, and that null is passed
     * to parse as is.
     */
    public static List<BannerImage> parseList(JSONArray array) {
        int count = array.length();

        List<BannerImage> banners = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject o = array.optJSONObject(i);
            BannerImage banner = parse(o);
            banners.add(banner);
        }

        return banners;
    }

    public static BannerImage parse(JSONObject object) {
        BannerImage banner = new BannerImage();

        banner.bannerId = JsonUtils.optString(object, "banner_id");
        banner.url = JsonUtils.optString(object, "url");
        banner.heightRatio = (float) JsonUtils.optDouble(object, "height_ratio");
        banner.intent = JsonUtils.optString(object, "intent");

        return banner;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getUrl() {
        return url;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public String getIntent() {
        return intent;
    }
}

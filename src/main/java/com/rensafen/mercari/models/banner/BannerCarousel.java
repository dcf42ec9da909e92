/*
 * Base class for carousel rows that build their own views and send impression and click logs. A
 * subclass creates a row with createView, fills it with bindView, and names its kind and log type.
 * logImpression and logClick add getLogType to the tab and source given at construction. The
 * static instances map is the registry that each subclass's getInstance reads and fills, keyed by
 * tab id joined with carousel id. A carousel and its per-position state therefore outlive single
 * binds until removeByPrefix or clearAll drops them.
 */
package com.rensafen.mercari.models.banner;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public abstract class BannerCarousel {
    /**
     * A tabId "t1" with carouselId "c9" is stored under "t1c9", with no separator between the two.
     */
    protected static ArrayMap<String, BannerCarousel> instances = new ArrayMap<>();
    private String source;
    private String tabId;

    protected BannerCarousel(String tabId, String source) {
        this.tabId = tabId;
        this.source = source;
    }

    public static void removeByPrefix(String prefix) {
        Set<String> keys = instances.keySet();

        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.startsWith(prefix)) {
                // A matching key is kept with a null value, so the next getInstance sees null and
                // builds a new carousel; only values change, not the set of keys being iterated.
                instances.put(key, null);
            }
        }
    }

    public static void clearAll() {
        instances.clear();
    }

    public abstract View createView();

    public abstract void bindView(View view, int position);

    public abstract String getBannerKind();

    public abstract String getLogType();

    public void logImpression(String bannerId, int position) {
        String category;
        String event;
        JSONObject params;

        params = new JSONObject();
        JsonUtils.putOpt(params, "banner_id", bannerId);
        JsonUtils.putOpt(params, "position", position);
        JsonUtils.putOpt(params, "type", getLogType());

        // Search-result carousels log under the search category without a tab id; any other source
        // counts as timeline and adds tab_id.
        if ("search_result".equals(source)) {
            category = "search";
            event = "search_banner_imp";
        } else {
            category = "timeline";
            event = "timeline_banner_imp";
            JsonUtils.putOpt(params, "tab_id", tabId);
        }
        Puree.send(LogEvent.newBuilder(category, event).params(params.toString()).send());
    }

    public void logClick(String bannerId, int position, String keyword) {
        String category;
        String event;
        JSONObject params;

        params = new JSONObject();
        JsonUtils.putOpt(params, "banner_id", bannerId);
        JsonUtils.putOpt(params, "position", position);
        JsonUtils.putOpt(params, "type", getLogType());
        // Blank or null keywords are left out; image banners always pass null here.
        if (!Strings.isBlank(keyword)) {
            JsonUtils.putOpt(params, "keyword", keyword);
        }

        if ("search_result".equals(source)) {
            category = "search";
            event = "search_banner_click";
        } else {
            category = "timeline";
            event = "timeline_banner_click";
            JsonUtils.putOpt(params, "tab_id", tabId);
        }
        Puree.send(LogEvent.newBuilder(category, event).params(params.toString()).send());
    }
}

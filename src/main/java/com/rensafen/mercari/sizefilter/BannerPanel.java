/*
 * Renders one banner per list position into a container view, using banner JSON that is either
 * preloaded through loadBanners or looked up on demand. bind reads the JSON for a position through
 * a per-position cache, picks a carousel from its type field, and shows a child view reused per
 * banner kind while hiding every other child. Positions with no usable JSON, or with an unknown
 * type, leave the container hidden. The cache is shared by bind and loadBanners, so preloaded
 * entries take precedence over lookups.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.feedback.FeedbackStore;
import com.rensafen.mercari.models.banner.BannerCarousel;
import com.rensafen.mercari.models.banner.FeedbackScoringCarousel;
import com.rensafen.mercari.models.banner.ImageBannerCarousel;
import com.rensafen.mercari.models.banner.KeywordBannerCarousel;
import com.rensafen.mercari.models.banner.RelatedKeywordCarousel;
import com.rensafen.mercari.models.banner.SellersCarousel;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPanel {

    /**
     * Maps list position to banner JSON; an empty object is stored for positions with no banner,
     * so the lookup runs once per position.
     */
    private SparseArray<JSONObject> bannerCache;
    private String accessToken;
    private String userId;
    private FeedbackStore localStore;

    public BannerPanel(String userId, String accessToken) {
        this.bannerCache = new SparseArray<>();
        this.userId = userId;
        this.accessToken = accessToken;
        this.localStore = new FeedbackStore();
    }

    public BannerPanel(String userId) {
        this(userId, null);
    }

    public void bind(ViewGroup parent, int position) {
        JSONObject bannerJson = getBannerJson(position);
        // An empty cached object has no type, so positions without a banner end up here and the
        // container is collapsed.
        if (bannerJson == null || !bannerJson.has("type")) {
            parent.removeAllViews();
            parent.setVisibility(View.GONE);
            return;
        }
        parent.setVisibility(View.VISIBLE);
        // Hiding all children first means only the view for the current banner kind is visible
        // after bind, even though views for other kinds stay attached.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            parent.getChildAt(i).setVisibility(View.GONE);
        }
        final String type = JsonUtils.optString(bannerJson, "type");
        final String id = JsonUtils.optString(bannerJson, "id");
        BannerCarousel carousel = createBanner(parent.getContext(), type, id);
        if (carousel == null) {
            parent.setVisibility(View.GONE);
            return;
        }
        final String bannerKind = carousel.getBannerKind();
        // Views are reused per banner kind, tagged with that kind.
        View cacheView = parent.findViewWithTag(bannerKind);
        if (cacheView == null) {
            cacheView = carousel.createView();
            cacheView.setTag(bannerKind);
            parent.addView(cacheView);
        }
        carousel.bindView(cacheView, position);
    }

    private JSONObject getBannerJson(int position) {
        JSONObject json = bannerCache.get(position);
        if (json != null) {
            return json;
        }
        // The local feedback lookup happens only when there is no access token; with a token, a
        // position that was not preloaded gets an empty object.
        if (Strings.isBlank(accessToken)) {
            json = localStore.findFeedbackByPosition(position);
        }
        if (json == null) {
            json = new JSONObject();
        }
        bannerCache.put(position, json);
        return json;
    }

    /**
     * Unknown type strings return null, which bind treats as no banner.
     */
    private BannerCarousel createBanner(Context context, String type, String id) {
        switch (type) {
            case "scoring": {
                return FeedbackScoringCarousel.getInstance(context, userId, accessToken, id);
            }
            case "seller": {
                return SellersCarousel.getInstance(context, userId, accessToken, id);
            }
            case "related_keyword": {
                return RelatedKeywordCarousel.getRelatedInstance(userId, accessToken, id);
            }
            case "image": {
                return ImageBannerCarousel.getInstance(userId, accessToken, id);
            }
            case "keyword": {
                return KeywordBannerCarousel.getInstance(userId, accessToken, id);
            }
            default:
                break;
        }
        return null;
    }

    public void refresh() {
        BannerCarousel.removeByPrefix(userId);
    }

    /**
     * A later entry with the same position replaces an earlier one in the cache.
     */
    public void loadBanners(JSONArray bannersJson) {
        for (int i = 0, count = bannersJson.length(); i < count; i++) {
            JSONObject banner = bannersJson.optJSONObject(i);
            int position = JsonUtils.optInt(banner, "position");
            bannerCache.put(position, banner);
        }
    }

    public BannerCarousel createBannerFromJson(Context context, JSONObject bannerJson) {
        final String type = JsonUtils.optString(bannerJson, "type");
        final String id = JsonUtils.optString(bannerJson, "id");
        return createBanner(context, type, id);
    }
}

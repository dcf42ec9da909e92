/*
 * Gson-mapped seller with some of their items, the type SellersCarousel.setSellers takes, plus the
 * fixed tracking params for that carousel type.
 */
package com.rensafen.mercari.models.banner;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Seller {
    @SerializedName("id")
    public String sellerId;

    @SerializedName("name")
    public String sellerName;

    @SerializedName("photo_thumbnail_url")
    public String photoThumbnailUrl;

    /**
     * Taken straight from star_rating_score; no range is checked here.
     */
    @SerializedName("star_rating_score")
    public float starRatingScore;

    @SerializedName("num_ratings")
    public int numRatings;

    @SerializedName("items")
    public List<SellerItem> items;

    @SerializedName("is_followable")
    public boolean isFollowable;

    @SerializedName("is_following")
    public boolean isFollowing;

    public static Seller parse(JSONObject object) {
        return GsonUtils.fromJson(object.toString(), Seller.class);
    }

    /**
     * Parses each element in order into a new list, which is empty for an empty array.
     */
    public static List<Seller> parseList(JSONArray array) {
        ArrayList<Seller> sellers = new ArrayList<>();
        int l = array.length();
        for (int i = 0; i < l; i++) {
            JSONObject recObj = array.optJSONObject(i);
            Seller seller = Seller.parse(recObj);
            sellers.add(seller);
        }

        return sellers;
    }

    /**
     * Always the same two keys, type "seller" and id "good_seller", in a new object on each call,
     * so callers may add fields.
     */
    public static JSONObject createTrackingParams() {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "type", "seller");
        JsonUtils.putOpt(params, "id", "good_seller");
        return params;
    }

    /**
     * Only id, name and thumbnail URL are mapped for each item.
     */
    public static class SellerItem {
        @SerializedName("id")
        public String itemId;

        @SerializedName("name")
        public String itemName;

        @SerializedName("thumbnail_url")
        public String thumbnailUrl;
    }
}

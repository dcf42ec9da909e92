/*
 * Gson model of one related item, parsed in bulk from a JSON array. Its helpers decide whether the
 * item is unavailable and which pair of prices to display.
 */
package com.rensafen.mercari.feature.relateditem;

import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.util.GsonUtils;

import java.util.List;

import org.json.JSONArray;

public class RelatedItem {
    @SerializedName("id") public String itemId;
    @SerializedName("name") public String name;
    @SerializedName("price") public int price;
    @SerializedName("status") public String status;
    @SerializedName("num_likes") public int numLikes;
    @SerializedName("liked") public boolean liked;
    @SerializedName("thumbnails") public List<String> thumbnails;
    @SerializedName("item_size") public Item.ItemSize itemSize;
    @SerializedName("item_brand") public Item.ItemBrand itemBrand;
    @SerializedName("discount") public Item.Discount discount;

    public static List<RelatedItem> parseList(JSONArray jsonArray) {
        return GsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<RelatedItem>>() {}.getType());
    }

    /**
     * Matches status ignoring case, so SOLD_OUT or Trading also count; a null status gives false.
     */
    public boolean isUnavailable() {
        return "sold_out".equalsIgnoreCase(status)
                || "trading".equalsIgnoreCase(status);
    }

    /**
     * The first value is the price to show and the second a higher reference price or null. With
     * price 1000 and no discount the result is (1000, null). With discountedPrice 800 and coupon
     * 100 it is (700, 1000). With discountedPrice 1000, no coupon and seller beforePrice 1200 it
     * is (1000, 1200).
     */
    public Pair<Integer, Integer> getPriceRange() {
        int priceToShow = getDiscountAmount();
        priceToShow = priceToShow < price
                ? priceToShow
                : price;
        if (priceToShow == price) {
            if (discount != null && discount.seller != null && discount.seller.beforePrice > priceToShow) {
                return Pair.create(priceToShow, discount.seller.beforePrice);
            }
            return Pair.create(priceToShow, null);
        }
        return Pair.create(priceToShow, price);
    }

    private int getDiscountAmount() {
        // Discounted price (or the price) less the coupon amount, never below zero.
        int priceToDiscountFrom = (discount == null || discount.coupon == null) ? 0 : discount.coupon.discountAmount;
        // Example: discountedPrice 300 and coupon 500 give 0, not -200.
        return Math.max(0, (discount == null ? price : discount.discountedPrice) - priceToDiscountFrom);
    }

}

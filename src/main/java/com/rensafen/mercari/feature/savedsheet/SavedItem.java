/*
 * Holds one liked item as Gson maps it from the history JSON, plus a local saved flag that the
 * view model flips when the user toggles a like. parseList turns a whole JSON array into these
 * objects. getPriceRange combines the price, the discounted price, the coupon and the seller's
 * earlier price into a current price and an optional second price.
 */
package com.rensafen.mercari.feature.savedsheet;

import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class SavedItem {
    @SerializedName("id") public String itemId;
    @SerializedName("name") public String itemName;
    @SerializedName("price") public int price;
    @SerializedName("status") public String status;
    @SerializedName("thumbnails") public List<String> thumbnails;
    @SerializedName("num_likes") public int numLikes;
    @SerializedName("pager_id") public String pagerId;
    @SerializedName("item_size") public ItemSize itemSize;
    @SerializedName("item_brand") public ItemBrand itemBrand;
    @SerializedName("discount") public Item.Discount discount;

    /**
     * Not part of the JSON mapping; it starts true for every instance built through the
     * constructor.
     */
    public boolean saved;

    {
        saved = true;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<SavedItem> type, which Gson needs in
     * order to build SavedItem elements.
     */
    public static List<SavedItem> parseList(JSONArray array) {
        Type collectionType = new TypeToken<List<SavedItem>>(){}.getType();
        return GsonUtils.fromJson(array.toString(), collectionType);
    }

    /**
     * The status comparison ignores case, so "SOLD_OUT" and "Trading" also count as unavailable.
     */
    public boolean isUnavailable() {
        return "sold_out".equalsIgnoreCase(status)
                || "trading".equalsIgnoreCase(status);
    }

    /**
     * Returns the current price first and the second value only when it is higher. For example,
     * price 1000, discountedPrice 900 and coupon 100 give total 800, so the result is (800, 1000).
     * With no discount, total equals price, so the result is (price, null), or (price,
     * beforePrice) when the seller's beforePrice is larger.
     */
    public Pair<Integer, Integer> getPriceRange() {
        int total = computeDiscount();
        if (total >= price) {
            total = price;
        }
        if (total == price) {
            if (discount != null && discount.seller != null
                    && discount.seller.beforePrice > total) {
                return Pair.create(total, discount.seller.beforePrice);
            }
            return Pair.create(total, null);
        }
        return Pair.create(total, price);
    }

    /**
     * The result is floored at zero, so a coupon of 1200 on a 1000 price gives 0 rather than a
     * negative number.
     */
    private int computeDiscount() {
        int coupon = 0;
        if (discount != null && discount.coupon != null) {
            coupon = discount.coupon.discountAmount;
        }
        return Math.max(0, (discount != null ? discount.discountedPrice : price) - coupon);
    }

    public class ItemBrand {
        @SerializedName("name") public String brandName;
    }

    public class ItemSize {
        @SerializedName("name") public String sizeName;
    }
}

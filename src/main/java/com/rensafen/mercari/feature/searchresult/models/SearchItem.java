/*
 * Models one search result item as mapped by Gson from the server's JSON, with price, status,
 * thumbnails and nested size, brand and discount objects. parseList turns a whole JSON array into
 * a list of these items. getPriceRange combines the discounted price with any coupon to get the
 * price to show. It pairs that price with a higher comparison price when there is one.
 */
package com.rensafen.mercari.feature.searchresult.models;

import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.util.List;

import org.json.JSONArray;

public class SearchItem extends SearchResultModel {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
    @SerializedName("status")
    public String status;
    @SerializedName("num_likes")
    public int numLikes;
    @SerializedName("liked")
    public boolean liked;

    @SerializedName("thumbnails")
    public List<String> thumbnails;

    @SerializedName("item_size")
    public Size size;
    @SerializedName("item_brand")
    public Brand2 brand;
    @SerializedName("discount")
    public Discount discount;

    /**
     * The JSONArray is turned back into a string and handed to Gson with a TypeToken, because a
     * plain List class would lose the SearchItem element type to erasure.
     */
    public static List<SearchItem> parseList(JSONArray jsonArray) {
        return GsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<SearchItem>>() {}.getType());
    }

    /**
     * Both "sold_out" and "trading" count as sold out, in any letter case. A null status gives
     * false because equalsIgnoreCase is called on the literal.
     */
    public boolean isSoldOut() {
        return "sold_out".equalsIgnoreCase(status) || "trading".equalsIgnoreCase(status);
    }

    /**
     * Returns the price to show first and a higher comparison price second, or null when there is
     * none. Example: price 1000, discounted 900, coupon 100 gives 800, so the pair is (800, 1000).
     * With no discount the result is (1000, null). With discounted 1000 and a seller before_price
     * of 1200, the pair is (1000, 1200).
     */
    public Pair<Integer, Integer> getPriceRange() {

        int discountedPrice = getDiscountAmount();
        // Clamps the result so a coupon-free discount can never show above the regular price.
        if (discountedPrice >= price) {
            discountedPrice = price;
        }

        if (discountedPrice == price) {
            // show the seller's previous price when it is higher
            if (discount != null && discount.sellerDiscount != null
                    && discount.sellerDiscount.beforePrice > discountedPrice) {
                return Pair.create(discountedPrice, discount.sellerDiscount.beforePrice);
            } else {
                return Pair.create(discountedPrice, null);
            }
        } else {
            return Pair.create(discountedPrice, price); // regular price
        }
    }

    /**
     * Without a discount object this starts from the regular price with no coupon. Otherwise it
     * subtracts the coupon from discounted_price and floors the result at zero, so discounted 50
     * with coupon 80 gives 0.
     */
    private int getDiscountAmount() {
        // read coupon discount
        int couponAmount = discount != null && discount.couponDiscount != null ? discount.couponDiscount.discountAmount : 0;
        // read discounted price
        int discountPrice = discount != null ? discount.discountedPrice : price;
        // calculate final price
        return Math.max(0, discountPrice - couponAmount);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public class Brand2 {
        @SerializedName("name")
        public String name;
    }

    public class Size {
        @SerializedName("name")
        public String name;
    }

    /**
     * The fields in these nested classes are package-private and are only read by getPriceRange
     * and getDiscountAmount.
     */
    public class SellerDiscount {
        @SerializedName("before_price")
        int beforePrice;
    }

    public class CouponDiscount {

        @SerializedName("discount_amount")
        int discountAmount;
    }

    public class Discount {
        @SerializedName("discounted_price")
        int discountedPrice;

        @SerializedName("seller_discount")
        SellerDiscount sellerDiscount;
        @SerializedName("coupon_discount")
        CouponDiscount couponDiscount;

    }
}

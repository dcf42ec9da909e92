/*
 * Holds one listed product parsed by Gson from item JSON, shown with view type 1 in the feed.
 * Pricing starts from price and an optional discount object: getNetPrice applies the discounted
 * price and any coupon amount, and getPriceRange turns that into the shown price and an optional
 * struck-through price. feedType is set by the caller after parsing.
 */
package com.rensafen.mercari.feature.homescreen.model;

import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.GsonUtils;

import java.util.List;

import org.json.JSONObject;

public class Item extends FeedElement {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("num_likes")
    public int numLikes;

    @SerializedName("liked")
    public boolean liked;

    @SerializedName("status")
    public String status;

    @SerializedName("price")
    public int price;

    @SerializedName("item_size")
    public ItemSize itemSize;

    @SerializedName("item_brand")
    public ItemBrand itemBrand;

    // This value is not an API value
    public String feedType;

    @SerializedName("discount")
    public Discount discount;

    @SerializedName("thumbnails")
    public List<String> thumbnails;

    public static Item fromJson(JSONObject json) {
        return GsonUtils.fromJson(json.toString(), Item.class);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Both sold_out and trading count as sold out, ignoring case; a null status counts as not sold
     * out.
     */
    public boolean isSoldOut() {
        return "sold_out".equalsIgnoreCase(status) || "trading".equalsIgnoreCase(status);
    }

    public boolean isCurated() {
        return "curated_item".equals(feedType);
    }

    /**
     * First is the price to show, second a higher price to strike through or null. Example: price
     * 1000, discounted_price 900 and coupon 100 give net 800 and (800, 1000); with no discount the
     * result is (1000, null).
     */
    public Pair<Integer, Integer> getPriceRange() {
        int netPrice = getNetPrice();
        if (netPrice >= price) {
            netPrice = price;
        }

        if (netPrice == price) {
            // With no reduction of its own, a seller before_price above the price is struck
            // through, e.g. price 1000 and before_price 1200 give (1000, 1200).
            if (discount != null && discount.seller != null && discount.seller.beforePrice > netPrice) {
                return Pair.create(netPrice, discount.seller.beforePrice);
            }

            return Pair.create(netPrice, null);
        } else {
            return Pair.create(netPrice, price);
        }
    }

    private int getNetPrice() {
        int couponDiscountAmount = (discount != null && discount.coupon != null)
                ? discount.coupon.discountAmount : 0;
        // Whenever a discount object exists, discounted_price replaces price as the base, even
        // without a coupon.
        int afterSellerDiscount = (discount != null) ? discount.discountedPrice : price;
        // A coupon larger than the base clamps the result to 0.
        return Math.max(0, afterSellerDiscount - couponDiscountAmount);
    }

    public class Discount {
        @SerializedName("seller_discount")
        public BeforePrice seller;

        @SerializedName("coupon_discount")
        public CouponDiscount coupon;

        @SerializedName("discounted_price")
        public int discountedPrice;
    }

    public class CouponDiscount {
        @SerializedName("discount_amount")
        public int discountAmount;
    }

    public class BeforePrice {
        @SerializedName("before_price")
        public int beforePrice;
    }

    public class ItemSize {
        @SerializedName("name")
        public String name;
    }

    public class ItemBrand {
        @SerializedName("name")
        public String name;
    }
}

/*
 * Builds a list-level model of a marketplace item from an API JSON object, or from JSON stored in
 * a cursor column, by flattening nested seller, buyer, size, brand and transaction objects into
 * public fields. The full constructor also works out a shipping-fee code and parses an optional
 * nested discount into Discount, Point, CouponDiscount and SellerDiscount holders. fromJsonSummary
 * instead fills only a few flat keys. getPriceMeta combines the price, the discounted price and
 * the coupon amount to choose the price to show and an optional struck-through price. One static
 * formatter, shared by every instance, renders prices.
 */
package com.rensafen.mercari.models;

import android.database.Cursor;
import android.support.v4.util.Pair;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item {

    /**
     * Created once when the class loads and reused by every getFormattedPrice call.
     */
    static PriceFormatter formatter = PriceFormatter.create();

    public String itemId;
    public String pagerId;
    public String thumbnailUrl;
    public String name;
    public String status;
    public int price;
    public String sellerId;
    public String sellerPhotoUrl;
    public String sellerName;
    /**
     * hasStarRating tests for a value above zero and hasNoStarRating tests for exactly zero, so a
     * negative value makes both of them false.
     */
    public float sellerStarRating;
    public String buyerId;
    public String transactionEvidenceStatus;
    public String sizeName;
    public String brandName;
    public boolean liked;
    public int likeCount;
    public Discount discount;

    /**
     * 送料が含まれているかどうか判別する判断する値
     * 250, 520...などの実数値の時は配送料は購入者負担
     * 実数値以外の0の場合は送料込み
     * 実数値以外の-1、もしくは取得できなかった場合は -1とする
     */
    public int shippingFee = -1;

    /**
     * beforePrice is shown as the struck-through price in getPriceMeta, but only when it is higher
     * than the price being shown.
     */
    public static class SellerDiscount implements Serializable {
        public int beforePrice;

        SellerDiscount(JSONObject json) {
            beforePrice = json.optInt("before_price");
        }
    }

    public static class Point implements Serializable {
        public long currentPoint;

        Point(JSONObject json) {
            currentPoint = json.optLong("current_point");
        }
    }

    public static class CouponDiscount implements Serializable {
        public int discountAmount;

        CouponDiscount(JSONObject json) {
            discountAmount = json.optInt("discount_amount");
        }
    }

    /**
     * Each nested holder stays null when its JSON object is absent, so callers must null-check it.
     * When the key is missing, optInt leaves discountedPrice at 0.
     */
    public static class Discount implements Serializable {
        public Point point;
        public CouponDiscount couponDiscount;
        public SellerDiscount sellerDiscount;
        public int discountedPrice;

        Discount(JSONObject json) {
            discountedPrice = json.optInt("discounted_price");

            JSONObject pointJson = json.optJSONObject("point");
            if (pointJson != null) {
                point = new Point(pointJson);
            }

            JSONObject couponJson = json.optJSONObject("coupon_discount");
            if (couponJson != null) {
                couponDiscount = new CouponDiscount(couponJson);
            }

            JSONObject sellerJson = json.optJSONObject("seller_discount");
            if (sellerJson != null) {
                sellerDiscount = new SellerDiscount(sellerJson);
            }
        }
    }

    /**
     * Used by fromJsonSummary, which sets fields directly, so shippingFee keeps its -1 default and
     * discount stays null.
     */
    public Item() {}

    public Item(JSONObject json) {
        JSONArray thumbnails = json.optJSONArray("thumbnails");
        pagerId = JsonUtils.optString(json, "pager_id");
        itemId = json.optString("id");
        name = json.optString("name");
        // Only the first thumbnail is kept. thumbnailUrl is null when the array is absent.
        thumbnailUrl = thumbnails != null ? thumbnails.optString(0) : null;
        status = json.optString("status");
        price = json.optInt("price");
        likeCount = json.optInt("num_likes");
        liked = JsonUtils.optBoolean(json, "liked");

        JSONObject seller = json.optJSONObject("seller");
        sellerId = JsonUtils.optString(seller, "id");
        sellerName = JsonUtils.optString(seller, "name");
        sellerPhotoUrl = JsonUtils.optString(seller, "photo_thumbnail_url");
        sellerStarRating = (float) JsonUtils.optDouble(seller, "star_rating_score");

        JSONObject buyer = json.optJSONObject("buyer");
        buyerId = JsonUtils.optString(buyer, "id");

        JSONObject transactionEvidence = json.optJSONObject("transaction_evidence");
        transactionEvidenceStatus = JsonUtils.optString(transactionEvidence, "status");

        JSONObject itemSize = json.optJSONObject("item_size");
        sizeName = JsonUtils.optString(itemSize, "name");

        JSONObject itemBrand = json.optJSONObject("item_brand");
        brandName = JsonUtils.optString(itemBrand, "name");

        JSONObject discountJson = json.optJSONObject("discount");
        if (discountJson != null) {
            discount = new Discount(discountJson);
        }

        // Worked cases: a payer named "Seller" gives 0; a payer named "Buyer" with shipping_class
        // {fee: 250} gives 250; no shipping_payer object gives buyer_shipping_fee, or -1 when that
        // key is missing.
        JSONObject shippingPayer = json.optJSONObject("shipping_payer");

        if (shippingPayer != null) {
            String shippingPayerName = shippingPayer.optString("name");
            // The match is exact and case-sensitive, so "seller" takes the shipping-class branch.
            if (!"Seller".equals(shippingPayerName)) {
                JSONObject shippingClass = json.optJSONObject("shipping_class");
                // The early return below ends the constructor. That is harmless only because this
                // block is the last step; any field assignment added after it would be skipped in
                // this case.
                if (shippingClass == null) {
                    //全部取得できなかった場合は送料込みとも送料別とも判断できないため、意味の取れない-1をセット
                    return;
                }
                shippingFee = shippingClass.optInt("fee", -1);
            } else {
                //送料込み(出品者負担)は送料が0、送料込みの判断がつくように
                shippingFee = 0;
            }
        } else {
            shippingFee = json.optInt("buyer_shipping_fee", -1);
        }
    }

    /**
     * The status match ignores case, and a null status returns false.
     */
    public boolean isSoldOrTrading() {
        return "sold_out".equalsIgnoreCase(status) || "trading".equalsIgnoreCase(status);
    }

    public static Item fromCursor(Cursor cursor) {
        return new Item(CursorUtils.parseJsonColumn(cursor));
    }

    public static Item fromJson(JSONObject json) {
        return new Item(json);
    }

    /**
     * The stored JSON must use the summary keys (item_id, seller_id) rather than the nested API
     * shape that fromCursor expects.
     */
    public static Item fromCursorSummary(Cursor cursor) {
        return fromJsonSummary(CursorUtils.parseJsonColumn(cursor));
    }

    /**
     * Reads the flat keys item_id and seller_id instead of id and seller.id. Every other field
     * keeps its default.
     */
    public static Item fromJsonSummary(JSONObject json) {
        Item item = new Item();

        JSONArray thumbnails = json.optJSONArray("thumbnails");
        item.name = json.optString("name");
        item.thumbnailUrl = thumbnails != null ? thumbnails.optString(0) : null;
        item.itemId = json.optString("item_id");
        item.pagerId = json.optString("pager_id");
        item.status = json.optString("status");
        item.price = json.optInt("price");
        item.sellerId = json.optString("seller_id");

        return item;
    }

    public static Item fromApiJson(JSONObject json) {
        return new Item(json);
    }

    public String getFormattedPrice() {
        return formatter.formatAmount(price);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean hasStarRating() {
        return sellerStarRating > 0;
    }

    public boolean hasNoStarRating() {
        return sellerStarRating == 0;
    }

    /**
     * Worked example: price 1000, discountedPrice 900 and coupon 100 give total 800 and the pair
     * (800, 1000). If discountedPrice is 1000 with no coupon and the seller discount's beforePrice
     * is 1200, the pair is (1000, 1200).
     */
    public Pair<Integer, Integer> getPriceMeta() {
        int total = getCouponAdjustedPrice();
        // The total is capped at price, so a discounted value above the list price is never shown.
        total = total >= price ? price : total;
        if (total == price) {
            if (discount != null
                    && discount.sellerDiscount != null
                    && discount.sellerDiscount.beforePrice > total) {
                return Pair.create(total, discount.sellerDiscount.beforePrice);
            } else {
                return Pair.create(total, null);
            }
        } else {
            return Pair.create(total, price);
        }
    }

    /**
     * Example: discountedPrice 300 with a coupon of 500 gives 0, because Math.max clamps the
     * result at zero.
     */
    private int getCouponAdjustedPrice() {
        int couponDiscount = 0;
        if (discount != null && discount.couponDiscount != null) {
            couponDiscount = discount.couponDiscount.discountAmount;
        }
        int discountedPrice = discount != null ? discount.discountedPrice : price;
        return Math.max(0, discountedPrice - couponDiscount);
    }
}

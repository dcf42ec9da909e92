/*
 * Holds the full detail of one item. parseItemDetail builds it from an API JSON object, reading
 * the shipping options with their ids, the seller's profile, ratings and verification flags, the
 * buyer's guide link, the category hierarchy, photos, private-chat and offer data, and an optional
 * discount. putItemParams writes the ids kept beside the display names back into a request object.
 * getItemStatusForUser chooses a status mapping according to whether the signed-in user is the
 * seller, the buyer or neither. Several getters turn flags into drawable resource ids, and
 * getPriceMeta applies the same pricing rules as Item.getPriceMeta.
 */
package com.rensafen.mercari.models;

import android.support.v4.util.Pair;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.helper.ExhibitBinder;
import com.rensafen.mercari.util.BooleanUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ThresholdConfig;

import java.io.Serializable;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ItemDetail implements Serializable {
    /**
     * Instances are Serializable, so changing this value stops previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String status;
    public String description;
    public String category;
    public String size;
    public int categoryId;
    public int parentCategoryId;
    public int rootCategoryId;
    public String parentCategoryName;
    public String rootCategoryName;

    public String condition;
    public String brandName;
    public String payer;
    public String shippingDuration;
    public String shippingFromArea;
    public String shippingMethod;

    // API Request Value
    public int shippingClassId = -1;
    public int shippingFee = 0;
    /**
     * putItemParams treats 0 as "not set" for sizeId and brandId and leaves their keys out.
     */
    public int brandId = 0;
    public int sizeId = 0;
    public int conditionId = 0;
    public int shippingPayerId = 0;
    public int shippingMethodId = 0;
    public int shippingFromAreaId = 0;
    public int shippingDurationId = 0;

    public String shippingPayer;
    public String shippingPayerCode;
    public String freeShippingName;
    public String[] photoUrls;
    public String topPhotoUrl;
    public int price;
    public int likeCount;
    public String sellerId;
    public String sellerUserStatus;
    public int time;
    public String userName;
    public String userPhotoUrl;
    public String guideTitle;
    public String guideUrl;
    public String checkSum;

    public String privateChatItemId;
    public String privateChatGuestId;
    public boolean isPrivateChatAvailable;

    private boolean offerAvailable;
    public int score;
    public int numSellItems;
    /**
     * parseItemDetail sets this to -1 when the seller's score is missing, and hasStarRatingScore
     * relies on that.
     */
    public float starRatingScore;
    public int sellerRatingGood;
    public int sellerRatingNormal;
    public int sellerRatingBad;

    /**
     * parseItemDetail always constructs this, even when the offer object is absent.
     */
    private Offer currentOffer;
    public boolean liked;
    public String buyerId;
    /**
     * parseItemDetail always sets this. The badge getters still guard against null for instances
     * built any other way.
     */
    public EnumSet<VerificationType> verificationTypes;

    public Item.Discount discount;

    /**
     * Writes into the caller's object rather than a new one. Note that the brand id goes under the
     * brand_name key.
     */
    public void putItemParams(JSONObject params) {
        JsonUtils.putOpt(params, "item_id", id);
        JsonUtils.putOpt(params, "seller_id", sellerId);
        JsonUtils.putOpt(params, "item_name", name);
        JsonUtils.putOpt(params, "price", price);
        JsonUtils.putOpt(params, "description", description);
        JsonUtils.putOpt(params, "category_id", categoryId);
        JsonUtils.putOpt(params, "item_condition", conditionId);
        if (sizeId != 0) {
            JsonUtils.putOpt(params, "size", sizeId);
        }
        if (brandId != 0) {
            JsonUtils.putOpt(params, "brand_name", brandId);
        }
        // Shipping payer and method are added only when a freshly created empty ExhibitBinder
        // reports isRequired.
        if (ExhibitBinder.createEmpty().isRequired()) {
            JsonUtils.putOpt(params, "shipping_payer", shippingPayerId);
            JsonUtils.putOpt(params, "shipping_method", shippingMethodId);
        }
        JsonUtils.putOpt(params, "_checksum", checkSum);
    }

    /**
     * Each optional nested object is checked before it is read, and its fields keep their defaults
     * when it is absent. The seller object must be present, because its ratings and star score are
     * read straight from it.
     */
    public static ItemDetail parseItemDetail(JSONObject json) {
        ItemDetail itemDetail = new ItemDetail();

        itemDetail.id = JsonUtils.optString(json, "id");
        itemDetail.status = JsonUtils.optString(json, "status");
        itemDetail.name = JsonUtils.optString(json, "name");
        itemDetail.price = JsonUtils.optInt(json, "price");
        itemDetail.description = JsonUtils.optString(json, "description");

        JSONObject conditionNode = json.optJSONObject("item_condition");
        if (conditionNode != null) {
            itemDetail.condition = JsonUtils.optString(conditionNode, "name");
            itemDetail.conditionId = JsonUtils.optInt(conditionNode, "id");
        }

        JSONObject shippingPayerNode = json.optJSONObject("shipping_payer");
        if (shippingPayerNode != null) {
            itemDetail.shippingPayer = JsonUtils.optString(shippingPayerNode, "name");
            itemDetail.shippingPayerId = JsonUtils.optInt(shippingPayerNode, "id");
            itemDetail.payer = JsonUtils.optString(shippingPayerNode, "code");
        }
        // The payer code, not the display name, decides free shipping. Building the label needs
        // the application instance for resources.
        if ("seller".equals(itemDetail.payer)) {
            itemDetail.freeShippingName = ThisApplication.getInstance().getResources().getString(R.string.postage_included);
        }

        JSONObject shippingMethodNode = json.optJSONObject("shipping_method");
        if (shippingMethodNode != null) {
            itemDetail.shippingMethod = JsonUtils.optString(shippingMethodNode, "name");
            itemDetail.shippingMethodId = JsonUtils.optInt(shippingMethodNode, "id");
        }

        JSONObject shippingFromAreaNode = json.optJSONObject("shipping_from_area");
        if (shippingFromAreaNode != null) {
            itemDetail.shippingFromArea = JsonUtils.optString(shippingFromAreaNode, "name");
            itemDetail.shippingFromAreaId = JsonUtils.optInt(shippingFromAreaNode, "id");
        }

        JSONObject shippingDuration = json.optJSONObject("shipping_duration");
        if (shippingDuration != null) {
            itemDetail.shippingDuration = JsonUtils.optString(shippingDuration, "name");
            itemDetail.shippingDurationId = JsonUtils.optInt(shippingDuration, "id");
        }

        itemDetail.likeCount = JsonUtils.optInt(json, "num_likes");
        JSONObject sellerNode = json.optJSONObject("seller");
        itemDetail.sellerId = JsonUtils.optString(sellerNode, "id");
        itemDetail.sellerUserStatus = JsonUtils.optString(sellerNode, "status");

        // Starts empty and gains a flag for each verification. SMS comes from a yes/no string;
        // Facebook and email come from booleans that default to false.
        itemDetail.verificationTypes = EnumSet.noneOf(VerificationType.class);
        if (BooleanUtils.parseYesNo(JsonUtils.optString(sellerNode, "register_sms_confirmation"))) {
            itemDetail.verificationTypes.add(VerificationType.SMS);
        }
        if (JsonUtils.optBooleanOrDefault(sellerNode, "facebook_verified", false)) {
            itemDetail.verificationTypes.add(VerificationType.FACEBOOK);
        }
        if (JsonUtils.optBooleanOrDefault(sellerNode, "email_verified", false)) {
            itemDetail.verificationTypes.add(VerificationType.EMAIL);
        }

        JSONObject ratings = sellerNode.optJSONObject("ratings");
        itemDetail.sellerRatingGood = JsonUtils.optInt(ratings, "good");
        itemDetail.sellerRatingNormal = JsonUtils.optInt(ratings, "normal");
        itemDetail.sellerRatingBad = JsonUtils.optInt(ratings, "bad");

        itemDetail.userName = JsonUtils.optString(sellerNode, "name");
        itemDetail.userPhotoUrl = JsonUtils.optString(sellerNode, "photo_url");

        itemDetail.time = JsonUtils.optInt(json, "updated");

        // The guide title and URL come from the buyer's link object, so they stay null when there
        // is no buyer.
        JSONObject buyerNode = json.optJSONObject("buyer");
        if (buyerNode != null) {
            itemDetail.buyerId = JsonUtils.optString(buyerNode, "id");
            JSONObject linkObject = buyerNode.optJSONObject("link");
            itemDetail.guideTitle = JsonUtils.optString(linkObject, "title");
            itemDetail.guideUrl = JsonUtils.optString(linkObject, "url");
        }

        JSONObject sizeNode = json.optJSONObject("item_size");
        if (sizeNode != null) {
            itemDetail.size = JsonUtils.optString(sizeNode, "name");
            itemDetail.sizeId = JsonUtils.optInt(sizeNode, "id");
        }

        JSONObject brandNode = json.optJSONObject("item_brand");
        if (brandNode != null) {
            itemDetail.brandName = JsonUtils.optString(brandNode, "name");
            itemDetail.brandId = JsonUtils.optInt(brandNode, "id");
        }

        // Reads the item's own category plus its root and parent ids and names from the same
        // object.
        JSONObject categoryNode = json.optJSONObject("item_category");
        itemDetail.category = JsonUtils.optString(categoryNode, "name");
        itemDetail.categoryId = JsonUtils.optInt(categoryNode, "id");
        itemDetail.rootCategoryId = JsonUtils.optInt(categoryNode, "root_category_id");
        itemDetail.parentCategoryId = JsonUtils.optInt(categoryNode, "parent_category_id");
        itemDetail.rootCategoryName = JsonUtils.optString(categoryNode, "root_category_name");
        itemDetail.parentCategoryName = JsonUtils.optString(categoryNode, "parent_category_name");

        JSONArray photos = json.optJSONArray("photos");
        JSONObject shippingMethodObject = json.optJSONObject("shipping_method");
        String sMethodName = JsonUtils.optString(shippingMethodObject, "name");
        itemDetail.shippingMethod = sMethodName;
        // Each photo entry is copied in order. An absent array gives an empty array, so photoUrls
        // is never null after parsing.
        if (photos != null) {
            itemDetail.photoUrls = new String[photos.length()];
            int len = photos.length();
            for (int i = 0; i < len; i++) {
                itemDetail.photoUrls[i] = photos.optString(i);
            }
        } else {
            itemDetail.photoUrls = new String[0];
        }

        // Only legacy or low-end devices read the shipping class. On other devices shippingClassId
        // stays -1 and shippingFee stays 0.
        if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
            JSONObject shippingClassNode = json.optJSONObject("shipping_class");
            if (shippingClassNode != null) {
                itemDetail.shippingClassId = JsonUtils.optInt(shippingClassNode, "id");
                itemDetail.shippingFee = JsonUtils.optInt(shippingClassNode, "fee");
            }
        }

        itemDetail.checkSum = JsonUtils.optString(json, "checksum");
        itemDetail.liked = json.optBoolean("liked", false);

        JSONObject sellerScore = json.optJSONObject("seller");
        itemDetail.score = JsonUtils.optInt(sellerScore, "score");
        itemDetail.numSellItems = JsonUtils.optInt(sellerScore, "num_sell_items");
        // The -1 default marks a missing score for hasStarRatingScore.
        itemDetail.starRatingScore = (float) sellerScore.optDouble("star_rating_score", -1);

        // Without a private_chat object the chat is unavailable and both chat ids stay null.
        JSONObject json_private_chat = json.optJSONObject("private_chat");
        if (json_private_chat == null) {
            itemDetail.isPrivateChatAvailable = false;
        } else {
            itemDetail.isPrivateChatAvailable = json_private_chat.optBoolean("available", false);
            itemDetail.privateChatItemId = json_private_chat.optString("item_id");
            itemDetail.privateChatGuestId = json_private_chat.optString("guest_id");
        }

        itemDetail.offerAvailable = json.optBoolean("is_offerable", false);
        itemDetail.currentOffer = new Offer(json.optJSONObject("offer"));

        // Uses the same Discount parser as the list model, so the price rules match.
        JSONObject discount = json.optJSONObject("discount");
        if (discount != null) {
            itemDetail.discount = new Item.Discount(discount);
        }

        return itemDetail;
    }

    public enum VerificationType {
        EMAIL, FACEBOOK, SMS
    }

    /**
     * The seller is checked first, so a user who matches both seller and buyer gets the seller
     * mapping.
     */
    public StatusFromUser getItemStatusForUser() {
        if (ThisApplication.getInstance().getAuth().isMe(sellerId)) {
            return StatusMapping.statusMap.get(UserStatus.SELLER).get(status);
        } else if (ThisApplication.getInstance().getAuth().isMe(buyerId)) {
            return StatusMapping.statusMap.get(UserStatus.BUYER).get(status);
        } else {
            return StatusMapping.statusMap.get(UserStatus.DEFAULT).get(status);
        }
    }

    public boolean isShippingClassValid() {
        return shippingClassId > -1;
    }

    public boolean hasStarRatingScore() {
        return starRatingScore > -1;
    }

    /**
     * The icon follows the current liked flag and is recomputed on every call.
     */
    public int getLikeImage() {
        return liked ? R.drawable.ic_icon_like_done : R.drawable.ic_icon_like_normal;
    }

    public int getFacebookVerificationBadge() {
        return verificationTypes != null && verificationTypes.contains(VerificationType.FACEBOOK)
                ? R.drawable.ic_facebook_verification_enabled
                : R.drawable.ic_facebook_verification_disabled;
    }

    public int getSMSVerificationBadge() {
        return verificationTypes != null && verificationTypes.contains(VerificationType.SMS)
                ? R.drawable.ic_phone_verification_enabled
                : R.drawable.ic_phone_verification_disabled;
    }

    public int getEmailVerificationBadge() {
        return verificationTypes != null && verificationTypes.contains(VerificationType.EMAIL)
                ? R.drawable.ic_mail_verification_enabled
                : R.drawable.ic_mail_verification_disabled;
    }

    public boolean isOfferAvailable() {
        return offerAvailable;
    }

    public Offer getCurrentOffer() {
        return currentOffer;
    }

    /**
     * Returns the price to show first and, as second value, a higher price to strike through,
     * or null when there is none.
     */
    public Pair<Integer, Integer> getPriceMeta() {
        // Example: price 2000, discountedPrice 1800 and coupon 300 give total 1500 and the pair
        // (1500, 2000). With no discount object the total equals price, so the pair is (2000,
        // null).
        int total = getTotalDiscountedPrice();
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
     * A coupon object with a zero amount does not count.
     */
    public boolean hasCouponDiscount() {
        return discount != null && discount.couponDiscount != null && discount.couponDiscount.discountAmount > 0;
    }

    /**
     * Compares only the server-side discounted price with price and ignores coupons. Example:
     * price 1000 with discountedPrice 900 gives true; with discountedPrice 1000 and a coupon it
     * gives false.
     */
    public boolean hasDiscountedPrice() {
        final int originalPrice = discount != null
                ? discount.discountedPrice
                : price;
        return originalPrice != price;
    }

    private int getTotalDiscountedPrice() {
        int couponDiscount = 0;
        if (discount != null && discount.couponDiscount != null) {
            couponDiscount = discount.couponDiscount.discountAmount;
        }
        int discountedPrice = discount != null ? discount.discountedPrice : price;
        // Clamped at zero, so a coupon larger than the discounted price yields 0 rather than a
        // negative total.
        return Math.max(0, discountedPrice - couponDiscount);
    }

    public interface ItemDetailMarker {
    }
}

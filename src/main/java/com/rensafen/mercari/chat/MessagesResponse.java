/*
 * Parses one chat reply in its constructor and tolerates absent keys. A missing "data" object is
 * replaced by an empty one, and absent fields fall back to org.json defaults: false, 0, empty
 * string or no list entries. ItemSummary, SellerInfo and PriceSuggestion parse their sub-objects
 * the same way, so every field is set even for an empty reply. All fields are final and filled
 * once; the two lists start empty and only the constructor appends to them.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.models.Offer;
import com.rensafen.mercari.models.Rating;
import com.rensafen.mercari.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

/**
 * One page of a chat (chat/messages, and the reply to chat/send): the messages, the current offer,
 * the item and its seller, and what the screen may do next. Read from the response's "data".
 */
public class MessagesResponse {
    public final boolean success;
    public final String errorMessage;
    /**
     * Messages keep the order of the reply's array; no sorting is done.
     */
    public final List<ChatMessage> chatMessages = new ArrayList<>();
    public final Offer offer;
    /**
     * Strings from quick_messages, in reply order; empty when the key is absent.
     */
    public final List<String> quickMessages = new ArrayList<>();
    public final boolean buyerFlag;
    public final boolean hasMore;
    public final int cursor;
    public final ItemSummary summary;
    public final PriceSuggestion priceSuggestion;
    public final boolean messagingDisabled;
    public final String bannerText;

    /**
     * Of the reads in this constructor, only the two array loops use get methods that can throw
     * JSONException; the rest use opt methods.
     */
    public MessagesResponse(JSONObject root) throws JSONException {
        JSONObject data = root.optJSONObject("data");
        // With an empty object in place of a missing data object, every opt call below returns its
        // default instead of failing on null.
        if (data == null) {
            data = new JSONObject();
        }
        // Both conditions must hold. Example: result "OK" with data {"error_message":"x"} gives
        // success false and errorMessage "x". Result "OK" with no data gives success true, no
        // messages and empty error text.
        success = "OK".equals(root.optString("result")) && !data.has("error_message");
        errorMessage = data.optString("error_message");
        JSONArray messages = data.optJSONArray("messages");
        // The null check sits in the loop condition, so an absent array gives no messages. An
        // element that is not a JSON object makes getJSONObject throw, which fails the whole
        // parse.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            chatMessages.add(new ChatMessage(messages.getJSONObject(i)));
        }
        // Offer receives null when the reply has no offer object.
        offer = new Offer(data.optJSONObject("offer"));
        JSONArray quick = data.optJSONArray("quick_messages");
        for (int i = 0; quick != null && i < quick.length(); i++) {
            quickMessages.add(quick.getString(i));
        }
        buyerFlag = data.optBoolean("is_buyer");
        hasMore = data.optBoolean("has_more");
        // Absent keys read as false for the flags and 0 for the cursor, so a reply without paging
        // data has hasMore false and cursor 0.
        cursor = data.optInt("cursor");
        summary = new ItemSummary(data.optJSONObject("item"));
        priceSuggestion = new PriceSuggestion(data.optJSONObject("price_suggestion"));
        messagingDisabled = data.optBoolean("messaging_disabled");
        bannerText = data.optString("banner_text");
    }

    /**
     * The item the chat is about. Status is the item's status, "on_sale" while it can be bought.
     */
    public static class ItemSummary {
        public final String id;
        public final String name;
        public final int price;
        public final String photoUrl;
        public final String status;
        public final String buyerId;
        private final SellerInfo seller;

        /**
         * A null object is swapped for an empty one. Every field then gets its default, and seller
         * is still a non-null SellerInfo.
         */
        ItemSummary(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            id = json.optString("id");
            name = json.optString("name");
            price = json.optInt("price");
            photoUrl = json.optString("photo_url");
            status = json.optString("status");
            buyerId = json.optString("buyer_id");
            seller = new SellerInfo(json.optJSONObject("seller"));
        }

        public boolean isOnSale() {
            return "on_sale".equals(status);
        }

        /**
         * Whether the item is no longer on sale and was bought by the given user.
         */
        public boolean isSoldTo(String userId) {
            // Example: with a status other than on_sale and buyer_id "u7", the item counts as sold
            // to "u7" but not to "u8". Status "on_sale" gives false for anyone. An absent buyer_id
            // reads as empty, and the length check stops it from matching.
            return !isOnSale() && buyerId.length() > 0 && buyerId.equals(userId);
        }

        public SellerInfo getSeller() {
            return seller;
        }
    }

    public static class SellerInfo {
        private final String id;
        private final String userId;
        private final String name;
        private final String photoUrl;
        private final float starRatingScore;
        private final Rating ratings;
        private final boolean emailVerified;
        private final boolean facebookVerified;
        private final boolean official;
        private final ZonedDateTime lastAccess;

        SellerInfo(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            id = json.optString("id");
            // The fallback uses the id read on the line above, so these two reads must stay in
            // this order. user_id falls back to it only when the key is absent. Example:
            // {"id":"s9"} gives userId "s9".
            userId = json.optString("user_id", id);
            name = json.optString("name");
            photoUrl = json.optString("photo_url");
            // An absent score reads as 0, and the double is narrowed to float.
            starRatingScore = (float) json.optDouble("star_rating_score", 0);
            ratings = new Rating(json.optJSONObject("ratings"));
            emailVerified = json.optBoolean("email_verified");
            facebookVerified = json.optBoolean("facebook_verified");
            official = json.optBoolean("is_official");
            // Unix seconds, shown in London time like the messages.
            lastAccess = DateTimeUtils.dateToLondon(new Date(json.optLong("last_access") * 1000L));
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public float getStarRatingScore() {
            return starRatingScore;
        }

        public Rating getRatings() {
            return ratings;
        }

        public boolean isEmailVerified() {
            return emailVerified;
        }

        public boolean isFacebookVerified() {
            return facebookVerified;
        }

        public boolean isOfficial() {
            return official;
        }

        public ZonedDateTime getLastAccess() {
            return lastAccess;
        }
    }

    /**
     * The offer price the server suggests to a buyer; 0 when it has none.
     */
    public static class PriceSuggestion {
        private final int amount;

        PriceSuggestion(JSONObject json) {
            // A missing object and a missing amount key both give 0.
            amount = json == null ? 0 : json.optInt("amount");
        }

        public int getAmount() {
            return amount;
        }
    }
}

/*
 * Parses one chat message from a JSONObject into public fields, with nested offer attributes and
 * receiver details. Only self and created are required: getBoolean and getLong throw JSONException
 * when they are missing, while every other key falls back to the org.json opt default, such as an
 * empty string or zero. The nested objects are built even when their JSON is absent, so callers
 * get empty holders rather than null.
 */
package com.rensafen.mercari.chat;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessage {

    public final long id;
    public final boolean self;
    public final Date created;
    public final String message;
    public final String userId;
    public final String photoUrl;
    public final String name;
    public final OfferAttributes attributes;
    public final String type;
    /**
     * receiver is the only non-final field, so it can be replaced after parsing.
     */
    public ChatReceiver receiver;

    ChatMessage(JSONObject json) throws JSONException {
        id = json.optLong("id");
        self = json.getBoolean("self");
        // created arrives in epoch seconds and Date wants milliseconds; e.g. 1700 seconds becomes
        // 1,700,000 ms.
        created = new Date(json.getLong("created") * 1000);
        message = json.optString("message");
        userId = json.optString("user_id");
        photoUrl = json.optString("photo_url");
        name = json.optString("name");
        attributes = new OfferAttributes(json.optJSONObject("attributes"));
        type = json.optString("type");
        receiver = new ChatReceiver(json.optJSONObject("receiver"));
    }

    /**
     * A message is an offer only when its type is exactly "offer"; a missing type parses as an
     * empty string and so is not an offer.
     */
    public boolean isOffer() {
        return "offer".equals(type);
    }

    public ChatReceiver getReceiver() {
        return receiver;
    }

    public static class OfferAttributes {
        private OfferStatus status;
        private String id;
        private long expire;
        private String lastUpdatedBy;
        private int price;

        /**
         * A null object leaves status and id null and expire and price zero.
         */
        public OfferAttributes(JSONObject json) {
            if (json == null) {
                return;
            }
            status = OfferStatus.map(json.optString("status"));
            id = json.optString("id");
            expire = json.optLong("expire");
            lastUpdatedBy = json.optString("last_updated_by");
            price = json.optInt("price");
        }

        public OfferStatus getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public long getExpire() {
            return expire;
        }

        public int getPrice() {
            return price;
        }
    }

    public static class ChatReceiver {
        private long numberOfFbFriends;
        private String photoUrl;
        private boolean emailVerified;
        private String id;
        private boolean facebookVerified;
        private String registerSmsConfirmation;
        private String name;
        private String photoThumbnailUrl;

        public ChatReceiver() {
        }

        /**
         * With null input every field keeps its default, so getName then returns null.
         */
        public ChatReceiver(JSONObject json) {
            if (json == null) {
                return;
            }
            numberOfFbFriends = json.optLong("number_fb_friends");
            photoUrl = json.optString("photo_url");
            emailVerified = json.optBoolean("email_verified");
            id = json.optString("id");
            facebookVerified = json.optBoolean("facebook_verified");
            registerSmsConfirmation = json.optString("register_sms_confirmation");
            name = json.optString("name");
            photoThumbnailUrl = json.optString("photo_thumbnail_url");
        }

        public String getName() {
            return name;
        }
    }
}

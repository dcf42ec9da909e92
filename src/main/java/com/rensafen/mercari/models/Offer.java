/*
 * Holds one price-negotiation offer read from a JSON object. The constructor copies each value
 * once, turning second-based timestamps into Date objects, and the getters only hand those values
 * back, with the status getter falling back to UNKNOWN when no status was set.
 */
package com.rensafen.mercari.models;

import com.rensafen.mercari.chat.OfferStatus;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 値下げ交渉情報モデル.
 *
 */
public class Offer implements Serializable {

    private OfferStatus status;
    private Date expire;
    private String offererId;
    private String id;
    private String guestId;
    private int originalPrice;
    private int offerPrice;
    private Date updated;
    private Date created;
    private String hostId;
    private String itemId;

    public Offer(JSONObject json) {
        // A null json returns early and leaves every field null or zero, so getters then return
        // null, 0 or UNKNOWN.
        if (json == null) {
            return;
        }

        status = OfferStatus.map(json.optString("status"));
        // The JSON value is in seconds and is scaled to milliseconds for Date, e.g. 1500000000
        // becomes 1500000000000; a missing key reads as 0 and yields the epoch date.
        expire = new Date(json.optLong("expire") * 1000L);
        // optString gives an empty string rather than null for a missing key, here and for the
        // other id fields.
        offererId = json.optString("offerer_id");
        id = json.optString("id");
        guestId = json.optString("guest_id");
        originalPrice = json.optInt("original_price");
        offerPrice = json.optInt("offer_price");
        updated = new Date(json.optLong("updated") * 1000L);
        created = new Date(json.optLong("created") * 1000L);
        hostId = json.optString("host_id");
        itemId = json.optString("item_id");
    }

    public OfferStatus getStatus() {
        // Covers the null-json path and any status the mapping leaves null.
        return status != null ? status : OfferStatus.UNKNOWN;
    }

    public Date getExpire() {
        return expire;
    }

    public String getOffererId() {
        return offererId;
    }

    public String getId() {
        return id;
    }

    public String getGuestId() {
        return guestId;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getOfferPrice() {
        return offerPrice;
    }

    public Date getUpdated() {
        return updated;
    }

    public Date getCreated() {
        return created;
    }

    public String getHostId() {
        return hostId;
    }

    public String getItemId() {
        return itemId;
    }
}

package com.rensafen.mercari.chat;

import org.json.JSONObject;

/**
 * One row of the chat list: the conversation about an item with one partner, with its last
 * message and whether it holds unread messages.
 */
public class Topic {
    public final String itemId;
    public final String itemName;
    public final String guestId;
    public final String guestName;
    public final String lastMessage;
    public final boolean unread;

    Topic(JSONObject json) {
        itemId = json.optString("item_id");
        itemName = json.optString("item_name");
        guestId = json.optString("guest_id");
        guestName = json.optString("guest_name");
        lastMessage = json.optString("last_message");
        unread = json.optBoolean("unread");
    }
}

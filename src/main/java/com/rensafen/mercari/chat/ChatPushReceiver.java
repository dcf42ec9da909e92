package com.rensafen.mercari.chat;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;

import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.Strings;

public class ChatPushReceiver {
    /**
     * Subscribers only receive events pushed after they subscribe, because a PublishSubject keeps
     * no history.
     */
    private PublishSubject<ChatPushEvent> messageSubject = PublishSubject.create();
    private boolean connected;

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Observable<ChatPushEvent> getMessages() {
        return messageSubject;
    }

    /**
     * Emits one event per valid chat push. Both the parse-failure and blank-field paths log and
     * drop the push, so the subject stays open for later pushes.
     */
    public void onPushReceived(String response) {
        try {
            // Parse json
            JSONObject message = new JSONObject(response);
            // Throws JSONException when "extra" is missing or is not an object. The catch below
            // logs and drops that push.
            JSONObject extras = message.getJSONObject("extra");
            // optString returns an empty string for a missing key, so absent IDs are rejected by
            // the blank check below.
            String itemId = extras.optString("item_id");
            String guestId = extras.optString("guest_id");

            if (Strings.isBlank(itemId) || Strings.isBlank(guestId)) {
                Logger.warn("ChatPushReceiver", "Invalid message included in push for chat");
            } else {
                messageSubject.onNext(new ChatPushEvent(itemId, guestId));
            }
        } catch (JSONException e) {
            Logger.error("ChatPushReceiver", "Failed to parse push for chat", e);
        }
    }

    /**
     * Returns false for blank input, unparsable JSON, or a missing "activity" key. The match is
     * exact and case-sensitive.
     */
    public boolean isPrivateChatPush(String json) {
        if (Strings.isBlank(json)) {
            return false;
        }
        try {
            JSONObject message = new JSONObject(json);
            return message.getString("activity").equals("PrivateChatActivity");
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This is a non-static inner class, so each event holds a reference to the receiver that
     * created it.
     */
    public class ChatPushEvent {
        public final String itemId;
        public final String guestId;

        public ChatPushEvent(String itemId, String guestId) {
            this.itemId = itemId;
            this.guestId = guestId;
        }
    }
}

/*
 * Builds the chat/messages GET from the item, the guest and an optional cursor, and hands it to
 * MessageResponseParser. That ApiCall turns the JSON reply into a MessagesResponse inside the
 * returned Single.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

/**
 * Loads one page of a chat (chat/messages). A null cursor asks for the newest page; a cursor from
 * a previous page asks for the page before it.
 */
public class MessageApi {
    private final MessageResponseParser parser;
    private final RequestFactory apiClient;

    public MessageApi(MessageResponseParser parser, RequestFactory apiClient) {
        this.parser = parser;
        this.apiClient = apiClient;
    }

    Single<MessagesResponse> fetchMessages(String itemId, String guestId, Integer cursor) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("guest_id", guestId);
        // Without a cursor, the parameter is left out rather than sent empty. Example: item "m1",
        // guest "g2" and cursor 30 give item_id=m1, guest_id=g2, cursor=30; a null cursor gives
        // only the first two.
        if (cursor != null) {
            params.put("cursor", String.valueOf(cursor));
        }
        HttpUrl url = apiClient.buildUrl("chat/messages", params).build();
        return parser.toObservable(apiClient.get(url));
    }

    public static class MessageResponseParser extends ApiCall<MessagesResponse> {
        public MessageResponseParser(OkHttpClient client) {
            super(client);
        }

        @Override
        public MessagesResponse parse(JSONObject response) throws JSONException {
            return new MessagesResponse(response);
        }
    }
}

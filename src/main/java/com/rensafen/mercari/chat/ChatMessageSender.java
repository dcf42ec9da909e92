/*
 * Sends one chat message. The item, guest and text go into a parameter map, which is used to build
 * a POST request to the chat/send endpoint; SendMessageParser then runs that request and turns the
 * JSON reply into a MessagesResponse.
 */
package com.rensafen.mercari.chat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;

public class ChatMessageSender {
    private SendMessageParser parser;
    private RequestFactory apiClient;

    public ChatMessageSender(SendMessageParser parser, RequestFactory apiClient) {
        this.parser = parser;
        this.apiClient = apiClient;
    }

    /**
     * The same map goes both to the URL builder and to post(). A null argument is kept in the
     * HashMap as a null value rather than rejected.
     */
    Single<MessagesResponse> sendMessage(String itemId, String guestId, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("guest_id", guestId);
        params.put("message", message);

        okhttp3.HttpUrl url = apiClient.buildUrl("chat/send", params).build();
        okhttp3.Request request = apiClient.post(url, params);

        return parser.toObservable(request);
    }

    public static class SendMessageParser extends ApiCall<MessagesResponse> {
        public SendMessageParser(okhttp3.OkHttpClient client) {
            super(client);
        }

        @Override
        public MessagesResponse parse(JSONObject response) throws JSONException {
            return new MessagesResponse(response);
        }
    }
}

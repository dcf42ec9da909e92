/*
 * Each method builds a one-off anonymous ApiCall on the shared OkHttpClient, gives it a GET built
 * through the RequestFactory, and returns the Single that carries the parsed value.
 * TopicListPresenter consumes getTopics, and UnreadStatusProvider consumes getUnreadCount.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

/**
 * The chat list (chat/topics, one kind at a time) and the unread count over all chats
 * (chat/unread_count).
 */
public class TopicListApi {
    private final OkHttpClient client;
    private final RequestFactory apiClient;

    public TopicListApi(OkHttpClient client, RequestFactory apiClient) {
        this.client = client;
        this.apiClient = apiClient;
    }

    /**
     * The kind's subject() becomes the only query parameter, "type", so one request fetches the
     * list for one tab.
     */
    Single<List<Topic>> getTopics(TopicKind kind) {
        return new ApiCall<List<Topic>>(client) {
            @Override
            public List<Topic> parse(JSONObject json) throws JSONException {
                JSONArray topics = json.optJSONObject("data").optJSONArray("topics");
                List<Topic> list = new ArrayList<>();
                // The null check in the loop condition turns an absent topics array into an empty
                // list, which the list screen shows as no rows.
                for (int i = 0; topics != null && i < topics.length(); i++) {
                    list.add(new Topic(topics.getJSONObject(i)));
                }
                return list;
            }
        }.toObservable(apiClient.get(apiClient.buildUrl("chat/topics",
                Collections.singletonMap("type", kind.subject())).build()));
    }

    Single<UnreadCountResult> getUnreadCount() {
        return new ApiCall<UnreadCountResult>(client) {
            @Override
            public UnreadCountResult parse(JSONObject json) {
                // An absent count reads as 0, which UnreadCountResult reports as no unread
                // messages.
                return new UnreadCountResult(json.optJSONObject("data").optInt("count"));
            }
        }.toObservable(apiClient.get(apiClient.buildUrl("chat/unread_count").build()));
    }
}

/*
 * Builds chat objects by direct construction: a TopicListApi from an HTTP client and request
 * factory, and a TopicListPresenter over that API and an unread-status source.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.RequestFactory;

public class ChatConnectionModule {
    public TopicListPresenter provideChatSession(TopicListApi connection, UnreadStatusProvider unreadSource) {
        return new TopicListPresenter(connection, unreadSource);
    }

    public TopicListApi provideChatConnection(okhttp3.OkHttpClient client, RequestFactory apiClient) {
        return new TopicListApi(client, apiClient);
    }
}

package com.rensafen.mercari.chat;

import java.util.List;

import rx.Single;

/**
 * Loads one kind of chat list; each load also refreshes the unread count, since opening the list
 * may have changed it.
 */
public class TopicListPresenter {
    private final TopicListApi api;
    private final UnreadStatusProvider unreadSource;

    public TopicListPresenter(TopicListApi api, UnreadStatusProvider unreadSource) {
        this.api = api;
        this.unreadSource = unreadSource;
    }

    Single<List<Topic>> load(TopicKind kind) {
        return api.getTopics(kind).doOnSuccess(topics -> unreadSource.refresh());
    }
}

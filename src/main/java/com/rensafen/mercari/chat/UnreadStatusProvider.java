package com.rensafen.mercari.chat;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Holds the latest unread count for the chat badges. refresh asks the server again; every
 * subscriber gets the latest count and each new one.
 */
public class UnreadStatusProvider {
    private final TopicListApi api;
    private final BehaviorSubject<UnreadCountResult> unread = BehaviorSubject.create();

    public UnreadStatusProvider(TopicListApi api) {
        this.api = api;
    }

    public Observable<UnreadCountResult> unreadObservable() {
        return unread.asObservable();
    }

    /**
     * A failed request leaves the last count in place.
     */
    public void refresh() {
        api.getUnreadCount()
                .subscribeOn(Schedulers.io())
                .subscribe(unread::onNext, e -> { });
    }
}

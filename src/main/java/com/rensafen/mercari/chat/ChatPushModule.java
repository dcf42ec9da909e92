/*
 * Creates a new ChatPushReceiver per call, and an online-status source whose load emits false once
 * and completes.
 */
package com.rensafen.mercari.chat;

import rx.Observable;

public class ChatPushModule {
    ChatPushReceiver providePushReceiver() {
        return new ChatPushReceiver();
    }

    BooleanSource provideOnlineStatus() {
        return new BooleanSource() {
            @Override
            public Observable<Boolean> load() {
                return Observable.just(false);
            }
        };
    }
}

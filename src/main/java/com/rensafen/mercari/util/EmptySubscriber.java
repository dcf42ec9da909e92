package com.rensafen.mercari.util;

import com.rensafen.mercari.lang.Logger;

import rx.Subscriber;

/**
 * Subscribes for the side effects only: values are dropped and errors are logged, never thrown.
 */
public class EmptySubscriber<T> extends Subscriber<T> {

    public static <T> EmptySubscriber<T> create() {
        return new EmptySubscriber<>();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("EmptySubscriber", "ignored error", e);
    }

    @Override
    public void onNext(T t) {
    }
}

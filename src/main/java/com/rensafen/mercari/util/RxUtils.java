package com.rensafen.mercari.util;

import rx.Subscriber;

/**
 * Helpers for RxJava subscriptions.
 */
public final class RxUtils {

    private RxUtils() {
    }

    /**
     * A subscriber for streams run for their side effects: it logs errors instead of throwing them.
     */
    public static <T> Subscriber<T> defaultSubscriber() {
        return EmptySubscriber.create();
    }
}

/*
 * Holds two static setters that AppInjectorComponent.chatComponent calls, the error handler first
 * and the screen factory second. Each setter overwrites its field, so calling it again replaces
 * the earlier object.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.ErrorHandler;

/**
 * Sets ChatActivity's package-private screenFactory and errorHandler fields directly.
 */
public final class ChatActivityInjector {
    public static void injectScreenFactory(ChatActivity activity, ChatScreenFactory screenFactory) {
        activity.screenFactory = screenFactory;
    }

    public static void injectErrorHandler(ChatActivity activity, ErrorHandler errorHandler) {
        activity.errorHandler = errorHandler;
    }
}

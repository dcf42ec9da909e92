/*
 * Sets FCMListenerService's package-private chatHandler directly, the field onCreate fills through
 * the app component.
 */
package com.rensafen.mercari.gcm;

import com.rensafen.mercari.chat.ChatPushReceiver;

public final class FCMListenerInjector {
    public static void injectChatHandler(
            FCMListenerService service,
            ChatPushReceiver chatHandler) {
        service.chatHandler = chatHandler;
    }
}

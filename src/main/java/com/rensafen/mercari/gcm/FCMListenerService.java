/*
 * Receives FCM data messages and turns them into chat updates or notifications. onCreate injects
 * chatHandler, which onMessageReceived relies on after it drops messages whose _ab entry is "true"
 * and repeats of the previous text; it then forwards private chat pushes and shows a notification
 * only while chat is not connected.
 */
package com.rensafen.mercari.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.chat.ChatPushReceiver;
import com.rensafen.mercari.manager.PushNotifier;

import java.util.Map;

import javax.inject.Inject;

public class FCMListenerService extends FirebaseMessagingService {
    @Inject
    ChatPushReceiver chatHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate; onMessageReceived uses chatHandler without a null check.
        ThisApplication.from(
                this).getAppComponent()
                .inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        timber.log.Timber.d("onMessageReceived");
        final Map<String, String> data = remoteMessage.getData();

        if (data == null) {
            timber.log.Timber.d("data is null");
            return;
        }

        timber.log.Timber.d("From: %s", remoteMessage.getFrom());
        timber.log.Timber.d("Data: %s", data.size());

        if (isAbTestMessage(data)) {
            return;
        }

        String message = data.get("message");
        // Only the immediately preceding text is remembered, in a static field shared by all
        // instances: texts A, A, B, A show A, B, A. A null message is never a repeat but clears
        // the memory.
        if (message != null && message.equals(lastMessage)) {
            return;
        }
        lastMessage = message; // de-duplication

        final String intent = data.get("intent");

        if (chatHandler.isPrivateChatPush(intent)) {
            chatHandler.onPushReceived(intent);
        }

        // Applies to every message, chat or not: while connected, no notification is shown.
        if (chatHandler.isConnected()) {
            // do not make actual notification
            return;
        }

        String source = data.get("source");
        String type = data.get("type");
        String targetUrl = data.get("image_url");
        PushNotifier.showNotification(
                getApplicationContext(),
                targetUrl,
                message,
                intent,
                source,
                type);
    }

    private static String lastMessage = null;

    private boolean isAbTestMessage(Map<String, String> data) {
        return data != null && "true".equals(data.get("_ab"));
    }
}

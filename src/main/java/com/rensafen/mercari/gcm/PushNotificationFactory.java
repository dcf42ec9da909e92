package com.rensafen.mercari.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;
import com.rensafen.mercari.manager.PushNotifier;

/**
 * Builds the notifications of Braze (Appboy) campaigns in the app's own general style, so they
 * open through the same push screen as the app's own pushes. Braze puts the text under "a" and the
 * link under "uri" of the notification extras.
 */
public class PushNotificationFactory implements IAppboyNotificationFactory {

    @Override
    public Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider,
            Context context, Bundle notificationExtras, Bundle appboyExtras) {
        final String message = notificationExtras == null ? null : notificationExtras.getString("a");
        final String uri = notificationExtras == null ? null : notificationExtras.getString("uri");
        return PushNotifier.buildGeneralNotification(context, null, message,
                PushNotifier.createContentIntent(context, uri, "appboy"));
    }
}

// Stand-in for the Appboy (Braze) SDK (com.appboy.IAppboyNotificationFactory), which no registry
// here serves. Builds the notification shown for an Appboy push.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.AppboyConfigurationProvider;

public interface IAppboyNotificationFactory {
    Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider, Context context,
                                    Bundle notificationExtras, Bundle appboyExtras);
}

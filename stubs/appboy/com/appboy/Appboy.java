// Stand-in for the Appboy (Braze) SDK (com.appboy.Appboy), which no registry here serves.
// Records sessions, the user, events, purchases and the push token it is given; nothing is sent.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Appboy {
    private static volatile Appboy instance;
    private static AppboyConfig config;
    private static IAppboyNotificationFactory notificationFactory;

    private final List<String> events = new ArrayList<>();
    private AppboyUser currentUser = new AppboyUser(null);
    private Activity sessionActivity;
    private String pushToken;

    /**
     * The context is ignored in this stub, while the real SDK builds its single instance from the
     * context it is given.
     */
    public static Appboy getInstance(Context context) {
        if (instance == null) {
            synchronized (Appboy.class) {
                if (instance == null) {
                    instance = new Appboy();
                }
            }
        }
        return instance;
    }

    public static boolean configure(Context context, AppboyConfig appboyConfig) {
        config = appboyConfig;
        return true;
    }

    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        notificationFactory = factory;
    }

    public synchronized boolean openSession(Activity activity) {
        sessionActivity = activity;
        return true;
    }

    public synchronized boolean closeSession(Activity activity) {
        if (sessionActivity == activity) {
            sessionActivity = null;
        }
        return true;
    }

    public synchronized void changeUser(String userId) {
        if (currentUser.getUserId() == null || !currentUser.getUserId().equals(userId)) {
            currentUser = new AppboyUser(userId);
        }
    }

    public synchronized AppboyUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void registerAppboyPushMessages(String registrationId) {
        pushToken = registrationId;
    }

    /**
     * Only the event name is kept and the properties are dropped in this stub, unlike the real
     * SDK, which logs them with the event.
     */
    public synchronized boolean logCustomEvent(String eventName, AppboyProperties properties) {
        events.add(eventName);
        return true;
    }

    public synchronized boolean logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        events.add("purchase:" + productId + ":" + currencyCode + ":" + price + "x" + quantity);
        return true;
    }
}

/*
 * Ties Appboy sessions and in-app messages to each activity's lifecycle once the callbacks are
 * registered with the Application. A session is opened on start and closed on stop. The message
 * manager is registered on resume and unregistered on pause, and event subscription is ensured on
 * create. The two flags are fixed at construction and gate these pairs independently, while the
 * destroy and save-state callbacks do nothing.
 */
package com.rensafen.mercari.util.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

/**
 * Activity lifecycle callbacks that open and close Appboy sessions and register
 * the in-app message manager for every activity.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppboyLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once in the constructor, this flag gates the create, resume and pause hooks.
     */
    private final boolean inAppMessagesEnabled;
    private final boolean sessionTrackingEnabled;
    public AppboyLifecycleCallbacks() {
        this(true, true);
    }

    /**
     * The parameter order is session tracking first and in-app messages second, which is the
     * reverse of the order in which the fields are declared.
     */
    public AppboyLifecycleCallbacks(boolean enableSessionTracking, boolean enableInAppMessages) {
        super();
        inAppMessagesEnabled = enableInAppMessages;
        sessionTrackingEnabled = enableSessionTracking;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (sessionTrackingEnabled) {
            // Passes the application context to getInstance but the activity to openSession; this
            // call pairs with closeSession in onActivityStopped.
            com.appboy.Appboy.getInstance(activity.getApplicationContext()).openSession(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (sessionTrackingEnabled) {
            com.appboy.Appboy.getInstance(activity.getApplicationContext()).closeSession(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inAppMessagesEnabled) {
            AppboyInAppMessageManager.getInstance().registerInAppMessageManager(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (inAppMessagesEnabled) {
            AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (inAppMessagesEnabled) {
            AppboyInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

}

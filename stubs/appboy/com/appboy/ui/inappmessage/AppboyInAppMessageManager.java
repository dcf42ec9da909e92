// Stand-in for the Appboy (Braze) UI SDK (com.appboy.ui.inappmessage.AppboyInAppMessageManager),
// which no registry here serves. Keeps the activity in-app messages would be shown in; none
// arrive here.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.content.Context;

public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager INSTANCE = new AppboyInAppMessageManager();
    private Activity activity;
    private boolean subscribed;

    public static AppboyInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public synchronized void ensureSubscribedToInAppMessageEvents(Context context) {
        subscribed = true;
    }
}

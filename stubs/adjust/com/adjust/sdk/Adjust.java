// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust), which no registry here serves.
// Records what it is given; nothing is sent anywhere.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<Uri> openedUrls = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    /** There is no advertising id here, so the listener is told null. */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdRead) {
        onDeviceIdRead.onGoogleAdIdRead(null);
    }
}

// Stand-in for Google Play services analytics (com.google.android.gms.analytics.GoogleAnalytics;
// play-services-analytics-impl is not served here). Makes trackers, which only record hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static volatile GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (GoogleAnalytics.class) {
                if (instance == null) {
                    instance = new GoogleAnalytics();
                }
            }
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

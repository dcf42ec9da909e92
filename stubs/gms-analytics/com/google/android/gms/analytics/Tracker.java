// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker;
// play-services-analytics-impl is not served here). Records the hits sent; nothing is uploaded.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(params);
    }
}

// Stand-in for Google Play services analytics (com.google.android.gms.analytics.HitBuilders;
// play-services-analytics-impl is not served here). Builds a hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}

// Stand-in for the Appboy (Braze) SDK (com.appboy.models.outgoing.AppboyProperties), which no
// registry here serves. The properties of a custom event.
package com.appboy.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public AppboyProperties addProperty(String key, int value) {
        properties.put(key, value);
        return this;
    }
}

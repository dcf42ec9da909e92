// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage), which no
// registry here serves. A push message: its sender ("from") and its data map (the other extras).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

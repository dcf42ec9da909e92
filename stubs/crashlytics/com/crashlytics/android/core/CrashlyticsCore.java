// Stand-in for Crashlytics (com.crashlytics.android.core.CrashlyticsCore), which no registry here
// serves. Keeps the keys, log lines and exceptions it is given; nothing is reported anywhere.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore extends Kit {
    private final Map<String, Object> keys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setInt(String key, int value) {
        keys.put(key, value);
    }

    public synchronized void log(String msg) {
        logLines.add(msg);
    }

    public synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}

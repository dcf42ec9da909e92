// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry here serves.
// The kit holding the CrashlyticsCore that records keys, logs and exceptions.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static volatile Crashlytics instance;
    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The kit built for Fabric, or one with a fresh core when none was built yet. */
    public static Crashlytics getInstance() {
        if (instance == null) {
            synchronized (Crashlytics.class) {
                if (instance == null) {
                    instance = new Crashlytics(new CrashlyticsCore());
                }
            }
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            synchronized (Crashlytics.class) {
                instance = new Crashlytics(core != null ? core : new CrashlyticsCore());
            }
            return instance;
        }
    }
}

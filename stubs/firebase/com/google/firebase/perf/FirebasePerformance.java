// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance),
// which no registry here serves. Makes traces, which only time themselves.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static Trace startTrace(String traceName) {
        Trace trace = INSTANCE.newTrace(traceName);
        trace.start();
        return trace;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}

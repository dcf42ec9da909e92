// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.metrics.Trace), which no
// registry here serves. Records its start and stop times and its counters; nothing is uploaded.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private long startMillis;
    private long stopMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopMillis = System.currentTimeMillis();
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        Long current = metrics.get(metricName);
        metrics.put(metricName, (current == null ? 0L : current) + incrementBy);
    }
}

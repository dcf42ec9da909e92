// Stand-in for Puree 4.x (com.cookpad.puree.outputs.PureeBufferedOutput), which no registry here
// serves. Keeps received logs in a buffer and, every flush interval, emits them in batches of
// logsPerRequest; a batch whose AsyncResult fails stays buffered and is retried up to
// maxRetryCount times with a growing delay.
package com.cookpad.puree.outputs;

import com.cookpad.puree.PureeConfiguration;
import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PureeBufferedOutput extends PureeOutput {
    /**
     * Buffered logs live only in this in-memory list, so any that are not yet flushed are lost
     * when the process ends; Puree's own buffered output keeps them in a SQLite-backed storage, so
     * they survive a restart.
     */
    private final List<JsonObject> buffer = new ArrayList<>();
    private ScheduledExecutorService executor;
    private boolean flushing;
    private int retryCount;

    @Override
    public void initialize(PureeConfiguration pureeConfiguration) {
        super.initialize(pureeConfiguration);
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "puree-" + type());
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::flush, conf.getFlushIntervalMillis(),
                conf.getFlushIntervalMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void receive(JsonObject jsonLog) {
        JsonObject filtered = applyFilters(jsonLog);
        if (filtered != null) {
            synchronized (buffer) {
                buffer.add(filtered);
            }
        }
    }

    @Override
    public void emit(JsonObject jsonLog) {
        JsonArray array = new JsonArray();
        array.add(jsonLog);
        emit(array, new AsyncResult());
    }

    /** Emits the oldest logsPerRequest buffered logs; they leave the buffer once the result succeeds. */
    public void flush() {
        final List<JsonObject> batch;
        synchronized (buffer) {
            if (flushing || buffer.isEmpty()) {
                return;
            }
            flushing = true;
            batch = new ArrayList<>(buffer.subList(0, Math.min(buffer.size(), conf.getLogsPerRequest())));
        }
        JsonArray logs = new JsonArray();
        for (JsonObject log : batch) {
            logs.add(log);
        }
        emit(logs, new AsyncResult() {
            @Override
            public void success() {
                synchronized (buffer) {
                    // Removed by identity: logs with equal contents are separate logs.
                    for (JsonObject sent : batch) {
                        for (int i = 0; i < buffer.size(); i++) {
                            if (buffer.get(i) == sent) {
                                buffer.remove(i);
                                break;
                            }
                        }
                    }
                    flushing = false;
                    retryCount = 0;
                }
            }

            @Override
            public void fail() {
                synchronized (buffer) {
                    flushing = false;
                    retryCount++;
                    if (retryCount > conf.getMaxRetryCount()) {
                        retryCount = 0;
                        return;
                    }
                }
                if (executor != null) {
                    executor.schedule(PureeBufferedOutput.this::flush,
                            (long) conf.getFlushIntervalMillis() * retryCount, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    public void truncateBufferedLogs(int maxRecords) {
        synchronized (buffer) {
            while (buffer.size() > maxRecords) {
                buffer.remove(0);
            }
        }
    }

    public abstract void emit(JsonArray jsonArray, AsyncResult result);
}

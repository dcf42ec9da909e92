// Stand-in for Puree 4.x (com.cookpad.puree.outputs.OutputConfiguration), which no registry here
// serves. How often a buffered output flushes, how many logs go in one request, how often a
// failed request is retried.
package com.cookpad.puree.outputs;

public class OutputConfiguration {
    private int flushIntervalMillis = 2 * 60 * 1000;
    private int logsPerRequest = 100;
    private int maxRetryCount = 5;

    public int getFlushIntervalMillis() {
        return flushIntervalMillis;
    }

    public void setFlushIntervalMillis(int flushIntervalMillis) {
        this.flushIntervalMillis = flushIntervalMillis;
    }

    public int getLogsPerRequest() {
        return logsPerRequest;
    }

    public void setLogsPerRequest(int logsPerRequest) {
        this.logsPerRequest = logsPerRequest;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}

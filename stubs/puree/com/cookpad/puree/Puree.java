// Stand-in for Puree 4.x (com.cookpad.puree.Puree), which no registry here serves.
// Sends each log, as JSON, through the filters to the outputs registered for its class.
package com.cookpad.puree;

import com.cookpad.puree.outputs.PureeBufferedOutput;
import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.JsonObject;

public class Puree {
    private static volatile PureeConfiguration configuration;

    public static synchronized void initialize(PureeConfiguration conf) {
        if (configuration != null) {
            return;
        }
        configuration = conf;
        for (java.util.List<PureeOutput> outputs : conf.getSourceOutputMap().values()) {
            for (PureeOutput output : outputs) {
                output.initialize(conf);
            }
        }
    }

    /** Logs sent before initialize have no outputs and are dropped. */
    public static void send(PureeLog log) {
        PureeConfiguration conf = configuration;
        if (conf == null) {
            return;
        }
        for (PureeOutput output : conf.getRegisteredOutputPlugins(log.getClass())) {
            JsonObject json = conf.getGson().toJsonTree(log).getAsJsonObject();
            output.receive(json);
        }
    }

    /** Keeps at most truncateThresholdRecords of the newest logs waiting in each buffered output. */
    public static void truncateBufferedLogs(int truncateThresholdRecords) {
        forEachBuffered(output -> output.truncateBufferedLogs(truncateThresholdRecords));
    }

    private interface BufferedAction {
        void run(PureeBufferedOutput output);
    }

    private static void forEachBuffered(BufferedAction action) {
        PureeConfiguration conf = configuration;
        if (conf == null) {
            return;
        }
        for (java.util.List<PureeOutput> outputs : conf.getSourceOutputMap().values()) {
            for (PureeOutput output : outputs) {
                if (output instanceof PureeBufferedOutput) {
                    action.run((PureeBufferedOutput) output);
                }
            }
        }
    }
}

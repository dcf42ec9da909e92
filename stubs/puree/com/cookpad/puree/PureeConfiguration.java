// Stand-in for Puree 4.x (com.cookpad.puree.PureeConfiguration), which no registry here serves.
// Which outputs receive each log class, and the Gson that serializes logs.
package com.cookpad.puree;

import android.content.Context;
import android.util.Log;

import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PureeConfiguration {
    private final Context context;
    private final Gson gson;
    private final Map<Class<?>, List<PureeOutput>> sourceOutputMap;

    PureeConfiguration(Context context, Gson gson, Map<Class<?>, List<PureeOutput>> sourceOutputMap) {
        this.context = context;
        this.gson = gson;
        this.sourceOutputMap = sourceOutputMap;
    }

    public Gson getGson() {
        return gson;
    }

    public Map<Class<?>, List<PureeOutput>> getSourceOutputMap() {
        return sourceOutputMap;
    }

    public List<PureeOutput> getRegisteredOutputPlugins(Class<?> logClass) {
        List<PureeOutput> outputs = sourceOutputMap.get(logClass);
        return outputs != null ? outputs : Collections.<PureeOutput>emptyList();
    }

    /** Writes which outputs each log class goes to into the Android log. */
    public void printMapping() {
        for (Map.Entry<Class<?>, List<PureeOutput>> entry : sourceOutputMap.entrySet()) {
            StringBuilder builder = new StringBuilder(entry.getKey().getSimpleName()).append(" -> ");
            for (PureeOutput output : entry.getValue()) {
                builder.append(output.type()).append(' ');
            }
            Log.i("Puree", builder.toString().trim());
        }
    }

    public static class Builder {
        private final Context context;
        private Gson gson = new Gson();
        private final Map<Class<?>, List<PureeOutput>> sourceOutputMap = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder register(Class<? extends PureeLog> logClass, PureeOutput output) {
            List<PureeOutput> outputs = sourceOutputMap.get(logClass);
            if (outputs == null) {
                outputs = new ArrayList<>();
                sourceOutputMap.put(logClass, outputs);
            }
            outputs.add(output);
            return this;
        }

        public PureeConfiguration build() {
            return new PureeConfiguration(context, gson, sourceOutputMap);
        }
    }
}

// Stand-in for the in-house A/B testing client (com.abtest.core.AbTestEngine; no public artifact).
// Holds the experiment results the app fetched (applyExperiments), kept across launches in
// SharedPreferences, and answers each experiment name with this install's variant.
package com.abtest.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AbTestEngine {

    public interface VariantListener {
        void run(AbTestVariant variant);
    }

    /** Told when experiment results have been applied. */
    public interface ExperimentsLoadedListener {
        void onExperimentsLoaded();
    }

    private static final String PREFS = "com.abtest.core.experiments";
    private static final String KEY_RESULTS = "results";

    private static volatile Map<String, AbTestVariant> variants = new HashMap<>();
    private static volatile boolean loaded;
    private static volatile ExperimentsLoadedListener loadedListener;
    private static SharedPreferences preferences;

    /** Reads the results applied on an earlier launch. */
    public static synchronized void init(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_RESULTS, null);
        if (saved != null) {
            try {
                variants = parse(new JSONArray(saved));
            } catch (JSONException e) {
                preferences.edit().remove(KEY_RESULTS).apply();
            }
        }
    }

    /** Replaces the known variants with these experiment results and tells the loaded listener. */
    public static void applyExperiments(JSONArray experiments) {
        synchronized (AbTestEngine.class) {
            variants = parse(experiments);
            loaded = true;
            if (preferences != null) {
                preferences.edit().putString(KEY_RESULTS, experiments.toString()).apply();
            }
        }
        ExperimentsLoadedListener listener = loadedListener;
        if (listener != null) {
            listener.onExperimentsLoaded();
        }
    }

    private static Map<String, AbTestVariant> parse(JSONArray experiments) {
        Map<String, AbTestVariant> map = new HashMap<>();
        if (experiments != null) {
            for (int i = 0; i < experiments.length(); i++) {
                JSONObject entry = experiments.optJSONObject(i);
                if (entry != null && !entry.optString("name").isEmpty()) {
                    map.put(entry.optString("name"), AbTestVariant.fromJson(entry));
                }
            }
        }
        return map;
    }

    public static AbTestVariant getVariant(String experimentName) {
        AbTestVariant variant = variants.get(experimentName);
        return variant != null ? variant : AbTestVariant.notRunning(experimentName);
    }

    /** Hands the listener this install's variant of the experiment, at once. */
    public static void run(String experimentName, VariantListener listener) {
        listener.run(getVariant(experimentName));
    }

    /**
     * Sets (or, with null, clears) the listener told when results are applied; when results were
     * already applied it is told at once.
     */
    public static void setExperimentsLoadedListener(ExperimentsLoadedListener listener) {
        loadedListener = listener;
        if (listener != null && loaded) {
            listener.onExperimentsLoaded();
        }
    }
}

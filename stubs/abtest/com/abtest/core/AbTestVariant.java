// Stand-in for the in-house A/B testing client (com.abtest.core.AbTestVariant; no public artifact).
// The variant this install is in for one experiment, read from one entry of the experiment
// results the server returns: {"name", "variant", "enabled", "meta", "params"}. The variant
// number is also what the callers read as group, condition and variation index.
package com.abtest.core;

import org.json.JSONObject;

public class AbTestVariant {
    private final String name;
    private final int variant;
    private final boolean enabled;
    private final Object meta;
    private final JSONObject params;

    AbTestVariant(String name, int variant, boolean enabled, Object meta, JSONObject params) {
        this.name = name;
        this.variant = variant;
        this.enabled = enabled;
        this.meta = meta;
        this.params = params;
    }

    /** An entry of the results; "enabled" defaults to true for an experiment the server returned. */
    static AbTestVariant fromJson(JSONObject json) {
        return new AbTestVariant(json.optString("name"), json.optInt("variant"),
                json.optBoolean("enabled", true), json.opt("meta"), json.optJSONObject("params"));
    }

    /** An experiment the results don't name: not enabled, variant 0. */
    static AbTestVariant notRunning(String name) {
        return new AbTestVariant(name, 0, false, null, null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getVariant() {
        return variant;
    }

    public int getGroup() {
        return variant;
    }

    public int getCondition() {
        return variant;
    }

    public int getVariationIndex() {
        return variant;
    }

    public Object getMeta() {
        return meta;
    }

    public JSONObject getParams() {
        return params;
    }
}

/*
 * Static helpers that serialize a LogProperty subclass through GsonUtils, with a null property
 * giving "{}" or an empty JSONObject.
 */
package com.rensafen.mercari.log.properties;

import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogProperty {
    private static final String EMPTY_JSON = "{}";

    public static String toJsonString(LogProperty property) {
        if (property == null) {
            return EMPTY_JSON;
        }

        return GsonUtils.toJson(property);
    }

    public static JSONObject toJSONObject(LogProperty property) {
        if (property == null) {
            return new JSONObject();
        }
        // A string that fails to parse yields an empty object rather than an exception.
        try {
            return new JSONObject(toJsonString(property));
        } catch (JSONException exception) {
            return new JSONObject();
        }
    }

    /**
     * Copies only the requested keys that exist in the serialized property; for example, keys
     * ("a", "b") on {"a":1} give {"a":1}, and a null property gives {}.
     */
    public static JSONObject getJSONObject(LogProperty property, String... targetKeys) {
        JSONObject json = new JSONObject();
        JSONObject targetJson = toJSONObject(property);
        for (String key: targetKeys) {
            if (targetJson.has(key)) {
                try {
                    json.put(key, targetJson.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }
}

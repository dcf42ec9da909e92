/*
 * Holds the outcome of one tagged request. The two-argument constructors mark it successful with a
 * JSON body or failed with a throwable, so callers check isSuccessful before reading getJson or
 * getError.
 */
package com.rensafen.mercari.models;

import org.json.JSONObject;

public class ApiResult {
    private final boolean successful;
    private JSONObject json;
    private Throwable error;
    private final String tag;


    public ApiResult(String tag, JSONObject json) {
        this(tag, json, null, true);
    }

    public ApiResult(String tag, Throwable throwable) {
        this(tag, null, throwable, false);
    }

    /**
     * The successful flag is stored as given and is not checked against which of json or throwable
     * is present; a null argument leaves its field null.
     */
    public ApiResult(String tag, JSONObject json, Throwable throwable, boolean successful) {
        this.tag = tag;
        if (json != null) {
            this.json = json;
        }
        if (throwable != null) {
            this.error = throwable;
        }
        this.successful = successful;
    }

    public JSONObject getJson() {
        return json;
    }


    public Throwable getError() {
        return error;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccessful() {
        return successful;
    }
}

/*
 * Exception carrying zero or more ApiError details plus a flag telling callers whether to show an
 * error page. The details array is fixed by whichever of the four constructors runs; only the flag
 * can change afterwards.
 */
package com.rensafen.mercari.exception;

import com.rensafen.mercari.api.ApiError;

import org.json.JSONArray;

public class MercariError extends Exception {

    /**
     * Null when built with no arguments or from a null JSONArray, so callers of getErrorDetails
     * must handle null.
     */
    private final ApiError[] details;

    private boolean toShowErrorPage = false;

    public MercariError() {
        details = null;
    }

    public MercariError(ApiError error) {
        details = new ApiError[1];
        details[0] = error;
    }

    public MercariError(String errorMessage) {
        details = new ApiError[1];
        details[0] = new ApiError("-1", errorMessage);
    }

    public MercariError(JSONArray errorDetails) {
        if (errorDetails == null) {
            details = null;
            return;
        }
        // A JSON array of length 3 gives exactly three details; a non-object entry reaches
        // ApiError as null from optJSONObject.
        int size = errorDetails.length();
        details = new ApiError[size];
        for (int i = 0; i < size; i++) {
            ApiError error = new ApiError(errorDetails.optJSONObject(i));
            details[i] = error;
        }
    }

    public void setToShowErrorPage(boolean toShowErrorPage) {
        this.toShowErrorPage = toShowErrorPage;
    }

    public boolean shouldShowErrorPage() {
        return toShowErrorPage;
    }

    /**
     * Returns the internal array itself, so a caller's changes to its elements are seen by this
     * error.
     */
    public ApiError[] getErrorDetails() {
        return details;
    }
}

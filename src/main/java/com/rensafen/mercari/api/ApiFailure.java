/*
 * Carries a failed API call to ApiCallback.onFailure: the id from getStatusCode, the request
 * params, the errors, a hasApiErrors flag and any thrown exception. ApiResponseHandler checks
 * hasApiErrors first and then the exception to choose its handling, and only after that walks the
 * errors one by one.
 */
package com.rensafen.mercari.api;

import org.json.JSONObject;

public class ApiFailure extends ApiEvent {
    private ApiError[] errors;
    private int statusCode;
    private boolean hasApiErrors;
    private JSONObject requestParams;
    private Throwable exception;
    
    public ApiFailure(int statusCode, JSONObject requestParams, ApiError[] errors, boolean hasApiErrors, Throwable exception) {
        this.statusCode = statusCode;
        this.hasApiErrors = hasApiErrors;
        this.requestParams = requestParams;
        this.errors = errors;
        this.exception = exception;
    }
    
    public ApiError[] getErrors() {
        return errors;
    }
    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasApiErrors() {
        return hasApiErrors;
    }

    public JSONObject getRequestParams() {
        return requestParams;
    }
    
    public Throwable getException() {
        return exception;
    }
}

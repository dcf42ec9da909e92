/*
 * Holds one error's code and message. The JSON constructor reads "code" and "message" with
 * optString, so a missing key becomes an empty string, while a null object leaves both fields
 * null.
 */
package com.rensafen.mercari.api;

import org.json.JSONObject;

public class ApiError {
    private String code;
    private String message;
    
    public ApiError() {
    }
    
    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }
    
    public ApiError(JSONObject obj) {
        if (obj != null) {
            this.code = obj.optString("code");
            this.message = obj.optString("message");
        }
    }
    
    public String getCode() {
        return code;
    }
    
    public String getMessage() {
        return message;
    }
}

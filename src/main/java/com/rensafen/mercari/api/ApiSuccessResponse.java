/*
 * Carries a successful call's parsed body, request params and id to ApiCallback.onSuccess.
 * ApiResponseHandler reads "meta" from the body and uses the id to look up a cache.
 */
package com.rensafen.mercari.api;

import org.json.JSONObject;

public class ApiSuccessResponse extends ApiEvent {
	
	private int statusCode;
    private JSONObject body;
    private JSONObject requestParams;
    
    public ApiSuccessResponse(int statusCode, JSONObject requestParameters, JSONObject body) {
        this.body = body;
        this.requestParams = requestParameters;
        this.statusCode = statusCode;
    }
    
    public JSONObject getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getRequestParams() {
        return requestParams;
    }
}

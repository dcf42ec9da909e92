/*
 * Passes the OkHttpClient to the request by calling its prepareRequest.
 */
package com.rensafen.mercari.api;

import okhttp3.OkHttpClient;

public final class RequestDispatch {
    public static void deliver(ApiClient.ApiRequest request, OkHttpClient httpObject) {
        request.prepareRequest(httpObject);
    }

}

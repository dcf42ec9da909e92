package com.rensafen.mercari.api;

import okhttp3.x;

public final class RequestDispatch {
    /**
     * Forwards to prepareRequest and does nothing else.
     */
    public static void deliver(ApiClient.ApiRequest request, x httpObject) {
        request.prepareRequest(httpObject);
    }

}

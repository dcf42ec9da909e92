/*
 * Receives each API call's result: either a success response or a failure.
 */
package com.rensafen.mercari.api;

public interface ApiCallback {
    void onSuccess(ApiSuccessResponse response);

    void onFailure(ApiFailure response);
}

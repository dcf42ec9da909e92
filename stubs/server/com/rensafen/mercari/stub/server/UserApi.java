/*
 * Stands in for part of the API server (being written).
 */
package com.rensafen.mercari.stub.server;

final class UserApi {

    private UserApi() {
    }

    static void register(ApiServer api, Store s) {
    }
}

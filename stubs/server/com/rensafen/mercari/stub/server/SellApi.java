/*
 * Stands in for part of the API server (being written).
 */
package com.rensafen.mercari.stub.server;

final class SellApi {

    private SellApi() {
    }

    static void register(ApiServer api, Store s) {
    }
}

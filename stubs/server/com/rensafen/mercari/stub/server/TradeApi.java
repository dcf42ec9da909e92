/*
 * Stands in for part of the API server (being written).
 */
package com.rensafen.mercari.stub.server;

final class TradeApi {

    private TradeApi() {
    }

    static void register(ApiServer api, Store s) {
    }
}

/*
 * Stands in for part of the API server (being written).
 */
package com.rensafen.mercari.stub.server;

final class ChatApi {

    private ChatApi() {
    }

    static void register(ApiServer api, Store s) {
    }
}

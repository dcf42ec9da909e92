/*
 * Immutable holder pairing a string key with an integer count.
 */
package com.rensafen.mercari.chat;

final class IdCountPair {

    final String key;
    final int count;

    public IdCountPair(String key, int count) {
        this.key = key;
        this.count = count;
    }
}

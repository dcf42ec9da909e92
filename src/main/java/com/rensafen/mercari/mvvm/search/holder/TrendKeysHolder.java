/*
 * Wraps one SearchKeys value in a public mutable field set by the constructor.
 */
package com.rensafen.mercari.mvvm.search.holder;

import com.rensafen.mercari.models.SearchKeys;

public class TrendKeysHolder {
    public SearchKeys keys;

    public TrendKeysHolder(SearchKeys keys) {
        this.keys = keys;
    }
}

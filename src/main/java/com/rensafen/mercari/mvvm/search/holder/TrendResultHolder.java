/*
 * Holds one SearchSection in a public field named keyword, set by the constructor.
 */
package com.rensafen.mercari.mvvm.search.holder;

import com.rensafen.mercari.models.search.SearchSection;

public class TrendResultHolder {
    public SearchSection keyword;

    public TrendResultHolder(SearchSection keyword) {
        this.keyword = keyword;
    }
}

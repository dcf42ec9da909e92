/*
 * Pairs each result ordering with the API sort field and direction that SearchKeys.setSortType
 * copies into its sort and order parameters.
 */
package com.rensafen.mercari.models;

/**
 * Sort type.
 */
public enum SortType {
    /** 新着順. */
    NEWEST("created_time", "desc"),
    /** おすすめ順. */
    BEST_MATCH("score", "desc"),
    /** 安い順. */
    LOWEST_PRICE("price", "asc"),
    /** 高い順. */
    HIGHEST_PRICE("price", "desc"),
    /** いいね!数の多い順. */
    LIKES("num_likes", "desc");

    public String sort;
    public String order;

    SortType(final String sort, final String order) {
        this.sort = sort;
        this.order = order;
    }

}

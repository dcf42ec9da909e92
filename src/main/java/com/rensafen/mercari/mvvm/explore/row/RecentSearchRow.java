/*
 * Explore row for recent searches, with view type 4, that also records whether there are more keys
 * than the three shown.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

public class RecentSearchRow extends ExploreRow {

    private List<SearchKeys> keys;
    private int visibleLimit = 3;
    private boolean hasMore;

    public RecentSearchRow(List<SearchKeys> keys) {
        this.keys = keys;
        // More than three keys means more exist. For example, 4 keys give true and 3 give false.
        this.hasMore = keys.size() > visibleLimit;
    }

    public List<SearchKeys> getKeys() {
        return keys;
    }

    @Override
    public int getType() {
        return 4;
    }
}

/*
 * Explore row for saved searches, with view type 5, that also records whether there are more keys
 * than the three shown.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

public class SavedSearchRow extends ExploreRow {

    private List<SearchKeys> keys;
    private int visibleLimit = 3;
    private boolean hasMore;

    public SavedSearchRow(List<SearchKeys> keys) {
        this.keys = keys;
        // More than three keys means more exist. For example, 5 keys give true and 2 give false.
        this.hasMore = keys.size() > visibleLimit;
    }

    public List<SearchKeys> getKeys() {
        return keys;
    }

    @Override
    public int getType() {
        return 5;
    }
}

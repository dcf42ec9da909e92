/*
 * Gson-mapped search parameters that hold the item_categories list.
 */
package com.rensafen.mercari.models.search;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.models.category.SerializedUser;

import java.util.List;

public class SearchParams {

    @SerializedName("item_categories")
    List<SerializedUser> itemCategories;

    public SearchParams() {
    }

    /**
     * Returns null rather than throwing when the list is absent or empty, and otherwise returns
     * the first entry.
     */
    public SerializedUser firstItemCategory() {
        if (itemCategories == null || itemCategories.size() == 0) {
            return null;
        }
        return itemCategories.get(0);
    }

}

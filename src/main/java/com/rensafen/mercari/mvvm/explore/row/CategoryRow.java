/*
 * Explore row that holds a list of categories and reports view type 7.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.mvvm.explore.ExploreCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryRow extends ExploreRow {

    private List<ExploreCategory> categories = new ArrayList<>();

    public CategoryRow(List<ExploreCategory> categories) {
        // Keeps the caller's list by reference in place of the default empty list.
        this.categories = categories;
    }

    public List<ExploreCategory> getCategories() {
        return categories;
    }

    @Override
    public int getType() {
        return 7;
    }
}

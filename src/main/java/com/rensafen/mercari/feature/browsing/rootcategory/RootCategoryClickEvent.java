/*
 * Sticky EventBus payload from a root category tap: the category plus its row, image and name
 * views, which carry the transition names set in RootCategoryViewHolder.bind.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.view.View;

public class RootCategoryClickEvent {
    public RootCategory category;
    public View layout;
    public View image;
    public View name;

    public RootCategoryClickEvent(RootCategory category, View layout, View image, View name) {
        this.category = category;
        this.layout = layout;
        this.image = image;
        this.name = name;
    }
}

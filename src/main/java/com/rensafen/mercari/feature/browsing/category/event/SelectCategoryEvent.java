/*
 * Event carrying the CategoryItem that ChildCategoryHolder and RootCategoryHolder post as a sticky
 * EventBus event on click.
 */
package com.rensafen.mercari.feature.browsing.category.event;

import com.rensafen.mercari.feature.browsing.category.CategoryItem;

public class SelectCategoryEvent {
    public CategoryItem category;

    public SelectCategoryEvent(CategoryItem category) {
        this.category = category;
    }
}

/*
 * Event holding the ParentCategoryHolder, which its click posts as a sticky EventBus event when
 * its group reports not expanded.
 */
package com.rensafen.mercari.feature.browsing.category.event;

import com.rensafen.mercari.feature.browsing.category.row.ParentCategoryHolder;

public class CollapseCategoryEvent {
    public ParentCategoryHolder item;

    public CollapseCategoryEvent(ParentCategoryHolder item) {
        this.item = item;
    }
}

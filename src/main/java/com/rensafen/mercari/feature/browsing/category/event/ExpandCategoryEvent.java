/*
 * Event holding the ParentCategoryHolder, which its click posts as a sticky EventBus event when
 * its group reports expanded.
 */
package com.rensafen.mercari.feature.browsing.category.event;

import com.rensafen.mercari.feature.browsing.category.row.ParentCategoryHolder;

public class ExpandCategoryEvent {
    public ParentCategoryHolder parentItem;

    public ExpandCategoryEvent(ParentCategoryHolder parentItem) {
        this.parentItem = parentItem;
    }
}

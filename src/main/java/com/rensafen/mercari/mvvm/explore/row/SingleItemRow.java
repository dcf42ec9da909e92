/*
 * Explore row that holds one item, possibly null, with view type 1.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.models.Item;

public class SingleItemRow extends ExploreRow {

    private Item item;

    public SingleItemRow(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public int getType() {
        return 1;
    }
}

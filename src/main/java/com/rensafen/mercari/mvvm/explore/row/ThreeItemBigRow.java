/*
 * Explore row for three items, big, top and bottom, with view type 2.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.models.Item;

public class ThreeItemBigRow extends ExploreRow {

    private Item big, top, bottom;

    public ThreeItemBigRow(Item big, Item top, Item bottom) {
        this.big = big;
        this.top = top;
        this.bottom = bottom;
    }

    public Item getBig() {
        return big;
    }

    public Item getTop() {
        return top;
    }

    public Item getBottom() {
        return bottom;
    }

    @Override
    public int getType() {
        return 2;
    }
}

/*
 * Adds the same pixel spacing on every side of each item in a RecyclerView.
 */
package com.rensafen.mercari.feature.relateditem;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both neighbours add their spacing, so a spacing of 8 px gives 16 px between adjacent
        // items and 8 px at the list edges.
        outRect.right = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}

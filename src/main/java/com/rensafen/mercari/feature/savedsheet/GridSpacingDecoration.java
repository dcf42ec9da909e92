package com.rensafen.mercari.feature.savedsheet;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every cell gets spacing on each side, so neighbouring cells end up 2 × spacing apart.
        // Example: spacing 8 gives 16 between cells, 8 at the outer edges and 16 above the first
        // row, matching the gap between rows.
        outRect.right = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
        // the first row gets a double top margin
        // grid layout has only two columns; first row position == 0 or 1
        if (parent.getChildAdapterPosition(view) <= 1)
            outRect.top = spacing * 2;
        else
            outRect.top = spacing;
    }
}

/*
 * Gives every RecyclerView item the same left and right spacing plus a top spacing and leaves the
 * bottom at zero, so adjacent items are separated only by the top spacing.
 */
package com.rensafen.mercari.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;
    private int sideSpacing;

    public SpacingItemDecoration(int topSpacing, int sideSpacing) {
        this.topSpacing = topSpacing;
        this.sideSpacing = sideSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = sideSpacing;
        outRect.right = sideSpacing;
        outRect.top = topSpacing;
    }
}

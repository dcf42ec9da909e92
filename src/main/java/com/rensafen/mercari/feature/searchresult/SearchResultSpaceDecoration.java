package com.rensafen.mercari.feature.searchresult;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for the search results' grid: half the space on every side of each cell, so neighbouring cells end
 * up one full space apart.
 */
public class SearchResultSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SearchResultSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}

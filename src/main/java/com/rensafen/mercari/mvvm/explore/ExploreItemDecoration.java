/*
 * Adds spacing around explore grid cells: single item cells get side gaps split across the three
 * columns plus bottom spacing, three-item rows get only bottom spacing, and all other rows get
 * none.
 */
package com.rensafen.mercari.mvvm.explore;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensafen.mercari.mvvm.explore.holder.SingleItemHolder;
import com.rensafen.mercari.mvvm.explore.holder.ThreeItemBigHolder;
import com.rensafen.mercari.mvvm.explore.holder.ThreeItemHolder;

public class ExploreItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ExploreItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof SingleItemHolder) {
            int position = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

            // The left and right offsets are sized so that each gap between neighbours adds up to
            // one spacing and the outer edges get none. With spacing 8 and 3 columns, column 0
            // gets left 0 and right 6, column 1 gets left 2 and right 3, and column 2 gets left 5
            // and right 0, so the gaps are 6 + 2 = 8 and 3 + 5 = 8.
            outRect.left = spacing * position / columns;
            outRect.right = spacing - (position + 1) * spacing / columns;
            outRect.bottom = spacing;
        } else if (holder instanceof ThreeItemBigHolder || holder instanceof ThreeItemHolder) {
            outRect.bottom = spacing;
        }
    }

}

/*
 * Item decoration giving every grid cell the same spacing on all four sides.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RootCategorySpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public RootCategorySpacingDecoration(int space) {
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        // Offsets do not depend on position, so neighbouring cells end up twice spacing apart and
        // outer cells sit spacing from the list edge; e.g. spacing 8 px gives 16 px between
        // columns.
        outRect.right = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}

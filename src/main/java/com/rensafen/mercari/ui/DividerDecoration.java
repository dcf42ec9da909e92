/*
 * An item decoration that reserves space after each list item in getItemOffsets and paints the
 * divider into that space in onDraw. Both methods skip the last adapter position, so the gap and
 * the drawing stay in step. The orientation is compared only with LinearLayoutManager.VERTICAL;
 * any other value is laid out horizontally.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the rows (or columns) of a linear list. No divider follows the
 * last item; a null drawable draws nothing.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    /**
     * Reused on every draw so that drawing allocates no rectangle per child.
     */
    private final Rect bounds = new Rect();

    public DividerDecoration(Context context, int orientation, @Nullable Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no laid-out children to measure.
        if (divider == null || parent.getLayoutManager() == null) {
            return;
        }
        int count = parent.getChildCount();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The last position got no offset, so drawing there would overlap the item.
            if (parent.getChildAdapterPosition(child) == last) {
                continue;
            }
            // These bounds include the offset from getItemOffsets, so the divider lands in the
            // reserved gap.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the divider attached to a child while it animates;
                // for example, bottom 300 with a 2 px divider fills 298 to 300 across the padded
                // width.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                    parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero space for the last item, and for every item when there is no drawable to show.
        if (divider == null || parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

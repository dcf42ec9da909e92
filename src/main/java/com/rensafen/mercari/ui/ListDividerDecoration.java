/*
 * Adds left and right spacing around RecyclerView items and draws the theme's list divider as a
 * full-height vertical line at the right edge of each QuickAnswersAdapter.OfferViewHolder item.
 * getItemOffsets reserves room for the divider plus padding, and drawDividers paints the divider
 * in the outermost pixels of that reserved space.
 */
package com.rensafen.mercari.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensafen.mercari.chat.QuickAnswersAdapter;

import uk.mercariapp.mercari.R;

/**
 * Divider drawn to the right of offer items in a {@link android.support.v7.widget.RecyclerView}.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private final Rect bounds = new Rect();
    /**
     * Read in pixels from material_padding_space and used as the left spacing of every item.
     */
    private int padding;

    /**
     * Default divider will be used
     */
    public ListDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        padding = context.getResources().getDimensionPixelSize(R.dimen.material_padding_space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing to draw without a layout manager
        if (parent.getLayoutManager() == null) {
            return;
        }
        drawDividers(c, parent);
    }

    @SuppressLint("NewApi")
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        // save and restore bracket the optional clip so it does not affect later drawing on the
        // same canvas.
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            // Clip divider inside a container (parent) padding if padding makes a clipping
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof QuickAnswersAdapter.OfferViewHolder) {
                // Decorated bounds include the offsets from getItemOffsets, so r is the far edge
                // of the reserved right space and the divider fills its last intrinsic-width
                // pixels, leaving padding between item and divider; adding translationX keeps the
                // divider with a moving child.
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                final int r = bounds.right + Math.round(child.getTranslationX());
                final int l = r - divider.getIntrinsicWidth();
                divider.setBounds(l, top, r, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof QuickAnswersAdapter.OfferViewHolder) {
            // E.g. with padding 16 and a divider 1 px wide, offer items get 16 on the left and 17
            // on the right.
            outRect.set(padding, 0, divider.getIntrinsicWidth() + padding, 0);
        } else if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.set(padding, 0, 0, 0);
        } else {
            outRect.set(padding, 0, padding, 0);
        }
    }
}

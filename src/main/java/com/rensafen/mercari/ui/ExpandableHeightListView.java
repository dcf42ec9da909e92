/*
 * Lets a list view, once marked expanded, measure tall enough for all its rows instead of its
 * given height, and pins that height into its layout params.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandableHeightListView extends ListView {

    boolean expanded = false;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // MeasureSpec keeps its mode in the top two bits, so the largest size it can carry is
            // Integer.MAX_VALUE shifted right by two; AT_MOST with that size lets the list measure
            // every row.
            int sizeMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, sizeMeasureSpec);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Needs layout params already present; setExpanded does not remeasure, so a change
            // applies at the next measure pass.
            layoutParams.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}

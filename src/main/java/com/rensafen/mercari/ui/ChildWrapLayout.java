/*
 * Wraps its children into rows by rewriting their RelativeLayout rules during measurement, so the
 * base RelativeLayout pass then positions them. Each child after the first is chained either right
 * of the previous child or below the first child of its row. Those rules point at view ids, which
 * addView supplies when a child has none. setChildMargin has to be called before the first measure
 * that finds children, because onMeasure reads the margin's sides without a null check.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ChildWrapLayout extends RelativeLayout {

    private Rect childMargin;

    @Override
    public void addView(View child) {
        // Row rules reference sibling ids, so a child with no id gets a random non-negative one;
        // only this one-argument addView overload does this.
        if (child.getId() == View.NO_ID) {
            child.setId((int) (Math.random() * Integer.MAX_VALUE));
        }
        super.addView(child);
    }

    public void setChildMargin(Rect rect) {
        childMargin = rect;
    }

    // Places children in rows, starting a new row below the first child of the current row when the width runs out
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount > 0) {
            Rect margin = childMargin;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int layoutWidth = width - getPaddingLeft() - getPaddingRight();
            View referView = getChildAt(0);
            View previousChild = getChildAt(0);
            // measure(0, 0) passes an UNSPECIFIED spec, so each child reports its natural size
            // regardless of the layout width.
            previousChild.measure(0, 0);
            RelativeLayout.LayoutParams params = (LayoutParams) referView.getLayoutParams();
            params.setMargins(margin.left, margin.top, margin.right, margin.bottom);

            // lineLeft is the width used so far in the current row, margins included. Example:
            // layout width 300, margins of 10 and children 100 wide give 120, then 240 (fits),
            // then 360, which starts a new row and resets lineLeft to 120.
            int lineLeft = referView.getMeasuredWidth() + margin.left + margin.right;
            for (int i = 1; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(0, 0);
                int childTotalWidth = child.getMeasuredWidth() + margin.left + margin.right;
                RelativeLayout.LayoutParams childParams = (LayoutParams) child.getLayoutParams();
                lineLeft += childTotalWidth;
                if (layoutWidth > lineLeft) {
                    // A zero anchor removes the rule, clearing whatever an earlier pass set when
                    // this child started a row.
                    childParams.addRule(BELOW, 0);
                    childParams.addRule(ALIGN_LEFT, 0);
                    childParams.addRule(ALIGN_TOP, previousChild.getId());
                    childParams.addRule(RIGHT_OF, previousChild.getId());
                    childParams.setMargins(margin.left, 0, margin.right, 0);
                } else {
                    childParams.addRule(ALIGN_TOP, 0);
                    childParams.addRule(RIGHT_OF, 0);
                    childParams.addRule(BELOW, referView.getId());
                    childParams.addRule(ALIGN_LEFT, referView.getId());
                    // The left margin is dropped because ALIGN_LEFT lines the child up with the
                    // row's first child, whose own left margin already sets the offset.
                    childParams.setMargins(0, margin.top, margin.right, margin.bottom);
                    lineLeft = child.getMeasuredWidth() + margin.left + margin.right;
                    referView = child;
                }
                previousChild = child;
            }
        }
        // Runs after the rules are written so the RelativeLayout pass lays the children out from
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ChildWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

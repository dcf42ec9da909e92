/*
 * Turns CoordinatorLayout nested-scroll events into vertical-only hooks that carry a scroll
 * direction. A nested scroll is accepted only when the vertical axis is among the offered axes.
 * Unconsumed scroll and pre-scroll distances are summed in two separate accumulators, each
 * restarting at zero when the movement's sign reverses. The direction fields change only on such a
 * reversal or on a fling. Subclasses implement the four abstract hooks, and several other
 * overrides only delegate to the superclass.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Sum of dyUnconsumed since the last reversal. Neither total nor direction is reset when a
     * nested scroll stops, so they carry over into the next gesture.
     */
    private int totalScrollY = 0;
    private int totalPreScrollY = 0;
    /**
     * 1 for positive dy, -1 for negative, and 0 until the first reversal.
     */
    private int scrollDirection = 0;
    private int preScrollDirection = 0;

    public VerticalScrollingBehavior() {
    }

    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        onStopVerticalScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Trace from a fresh instance: +10 matches neither branch, so the total is 10 and the
        // direction stays 0. Then -5 resets it, giving direction -1 and total -5. Then +3 resets
        // again, giving direction 1 and total 3.
        if (dyUnconsumed > 0 && totalScrollY < 0) {
            totalScrollY = 0;
            scrollDirection = 1;
        } else if (dyUnconsumed < 0 && totalScrollY > 0) {
            totalScrollY = 0;
            scrollDirection = -1;
        }
        totalScrollY += dyUnconsumed;
        // The hook receives dyConsumed, not the unconsumed amount that was added to the total.
        onVerticalScroll(coordinatorLayout, child, scrollDirection, dyConsumed, totalScrollY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (dy > 0 && totalPreScrollY < 0) {
            totalPreScrollY = 0;
            preScrollDirection = 1;
        } else if (dy < 0 && totalPreScrollY > 0) {
            totalPreScrollY = 0;
            preScrollDirection = -1;
        }
        totalPreScrollY += dy;
        onVerticalPreScroll(coordinatorLayout, child, target, dx, dy, consumed, preScrollDirection);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // A fling sets only the pre-scroll direction, and a zero vertical velocity counts as -1.
        // The superclass result is discarded in favour of the hook's return value.
        preScrollDirection = velocityY > 0 ? 1 : -1;
        return onVerticalFling(coordinatorLayout, child, target, velocityX, velocityY, preScrollDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        return super.onApplyWindowInsets(coordinatorLayout, child, insets);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }

    public abstract void onVerticalScroll(CoordinatorLayout coordinatorLayout, V child, int scrollDirection, int dyConsumed, int totalScrollY);

    public abstract void onVerticalPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int scrollDirection);

    protected abstract boolean onVerticalFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, int scrollDirection);

    public abstract void onStopVerticalScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type);
}

/*
 * Adjusts how the app bar reacts to nested scrolling. Two lists never drive it, and fling
 * velocities are forced to match the direction of the last pre-scroll. Upward flings on a
 * RecyclerView are reported as consumed when the list is far from its start, and non-touch scrolls
 * are halted once the bar is fully expanded or collapsed. The pre-scroll overrides record
 * wasScrollingDown, which onNestedFling reads afterwards, so the fling correction relies on a
 * pre-scroll having come first. flingToTop lets outside code trigger an upward fling directly.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import uk.mercariapp.mercari.R;

public class FlingBehavior extends AppBarLayout.Behavior {

    private boolean wasScrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
	
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // never start nested scrolling for these lists
        if (target.getId() == R.id.saved_list || target.getId() == R.id.theme_list)
            return false;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes,
				type);
    }

	@Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        //0以外（＝実際に動いている）でscroll方向と符号が違ってしまってる場合だけ符号を反転する

        if (velocityY > 0 && !wasScrollingDown || velocityY < 0 && wasScrollingDown) {
            // For example, a velocityY of 800 after an upward pre-scroll becomes -800.
            velocityY *= -1;
        }

        // report the fling as consumed depending on the position of the first child of the list
        if (target instanceof RecyclerView && velocityY < 0) {
            boolean finished = false;
            RecyclerView itemListView = (RecyclerView)target;
            // Adapter position of the first attached child; beyond 3, for example position 5, the
            // fling is reported as consumed, otherwise as not consumed, replacing whatever value
            // the caller passed.
            int offset = itemListView.getChildAdapterPosition(itemListView.getChildAt(0));
            if (offset > 3) {
                finished = true;
            }
            consumed = finished;
        }

        return super.onNestedFling(coordinatorLayout, child, target,
                velocityX, velocityY, consumed);
    }

    /**
     * Both onNestedPreScroll overloads update wasScrollingDown; a dy of 0 records it as not scrolling
     * down.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // remember the scroll direction for onNestedFling
        this.wasScrollingDown = dy > 0;
    }

    public boolean flingToTop(CoordinatorLayout coordinatorLayout, AppBarLayout child) {
        // Uses a null target and a fixed upward velocity of -10000, reported as consumed,
        // bypassing the direction and position checks in this class's own onNestedFling.
        return super.onNestedFling(coordinatorLayout, child, null,
                0.0f, -10000.0f, true);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        autoFlingIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // remember the scroll direction for onNestedFling
        this.wasScrollingDown = dy > 0;
        autoFlingIfNeeded(dy, child, target, type);
    }

    // type 1 is a non-touch (fling) scroll; acts on the target once the app bar offset reaches either end
    private void autoFlingIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == 1) {
            int topOffsetState = getTopAndBottomOffset();

            // Example: with a total scroll range of 300, an offset of -300 and a dy of 5, the bar
            // is already collapsed, so the non-touch scroll on the target is stopped.
            if ((dy < 0 && topOffsetState == 0) || (dy > 0 && topOffsetState == -child.getTotalScrollRange())) {
                android.support.v4.view.ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }

}

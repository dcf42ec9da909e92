/*
 * ViewPager whose page swiping can be limited through swipeEnabled. When it is true, interception
 * is left entirely to ViewPager. When it is false, the pager sums the absolute horizontal and
 * vertical movement since the last ACTION_DOWN and refuses to intercept while the horizontal total
 * is larger, leaving those drags to its children. All other cases defer to ViewPager.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeConfigurableViewPager extends ViewPager {
    /**
     * Running totals, reset on each ACTION_DOWN.
     */
    private float totalDx;
    private float totalDy;
    private float startX;
    private float startY;

    /**
     * Read on every intercept call, so it can be toggled at any time.
     */
    public boolean swipeEnabled = true;

    public SwipeConfigurableViewPager(final Context context) {
        super(context);
    }

    public SwipeConfigurableViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                totalDx = 0;
                totalDy = 0;
                startX = ev.getX();
                startY = ev.getY();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                float eventX = ev.getX();
                float eventY = ev.getY();

                // Moves of (10, 2) then (8, 3) give totals of 18 and 5, so interception is
                // refused.
                totalDx += Math.abs(eventX - startX);
                totalDy += Math.abs(eventY - startY);

                // Moving the start point each time makes the totals sum step distances, so a
                // back-and-forth drag keeps growing totalDx.
                startX = eventX;
                startY = eventY;

                // Mostly horizontal movement: do not intercept, so the pager does not swipe
                if (totalDx > totalDy){
                    return false;
                }
            }
            break;
        }

        // Vertically dominant moves, ACTION_DOWN and other actions fall through to ViewPager.
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Decides for each touch stream whether this ScrollView may intercept, by comparing the horizontal
 * and vertical travel accumulated since the last ACTION_DOWN.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that does not intercept mostly horizontal drags,
 * so that a nested ViewPager can handle them.
 */
public class ViewPagerCompatScrollView extends ScrollView {
	private float totalDx, totalDy, lastX, lastY;

	public ViewPagerCompatScrollView(Context context) {
		super(context);
	}

	public ViewPagerCompatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerCompatScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDx = 0;
			totalDy = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float x = event.getX();
			final float y = event.getY();
			// Absolute deltas are summed, so back-and-forth motion counts in full. Example: moves
			// of (5,2) then (4,3) give 9 against 5, so the event is left to the child. A tie still
			// goes to the ScrollView's own check.
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			totalDx += dx;
			totalDy += dy;

			lastX = x;
			lastY = y;

			if (totalDx > totalDy) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}

/*
 * Converts a view's rectangle from its own coordinates into an ancestor's coordinates, using
 * ViewGroup.offsetDescendantRectToMyCoords behind a private RectSetter strategy.
 */
package com.rensafen.mercari.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ViewRectHelper {
	private interface RectSetter {
		void computeRect(ViewGroup parent, View view, Rect outRect);
	}

	private static class DefaultRectSetter implements RectSetter {
		@Override
		public void computeRect(ViewGroup parent, View view, Rect outRect) {
			// view must be a descendant of parent; otherwise the framework throws
			// IllegalArgumentException.
			parent.offsetDescendantRectToMyCoords(view, outRect);
		}
	}

	private static final RectSetter DEFAULT_SETTER = new DefaultRectSetter();

	public static void offsetRect(ViewGroup parent, View view, Rect rect) {
		DEFAULT_SETTER.computeRect(parent, view, rect);
	}

	public static void computeRectWithSize(ViewGroup parent, View view, Rect rect) {
		// A 100x40 view at offset (10, 20) inside parent ends up as (10, 20, 110, 60).
		rect.set(0, 0, view.getWidth(), view.getHeight());
		offsetRect(parent, view, rect);
	}
}

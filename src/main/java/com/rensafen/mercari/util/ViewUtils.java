/*
 * Static helpers for Android views and windows: backgrounds and colors that work across API
 * levels, visibility toggles, action bar, navigation bar and status bar sizes, fitting text into a
 * width, a tint animation, and status bar styling. Each method picks the framework call that
 * matches Build.VERSION.SDK_INT at run time.
 */
package com.rensafen.mercari.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.R;
import com.rensafen.mercari.lang.Logger;

public abstract class ViewUtils {
	private final static int[] ACTION_BAR_SIZE_ATTRS = new int[] { R.attr.actionBarSize };

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundCompat(View view, Drawable drawable) {
		// View.setBackground exists only from API 16; older levels use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void clearBackgroundCompat(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(null);
		} else {
			view.setBackground(null);
		}
	}

	/**
	 * Focus an edittext and open the software keyboard
	 */
	public static void focusInput(Activity activity, EditText edittext) {
		edittext.requestFocus();
		// ALWAYS_VISIBLE asks the system to show the keyboard whenever this window gets focus, not
		// only for this one field.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Return the action bar size of the given context
	 */
	public static int getActionBarHeight(Context context) {
		// A missing context, theme or attribute array gives a height of 0 instead of an exception.
		if(context == null){
			Logger.debug("Debug", "¥¥context 0");
			return 0;
		}

		Resources.Theme tv = context.getTheme();
		if(tv == null){
			Logger.debug("Debug", "¥¥theme 0");
			return 0;
		}

		TypedArray attr = tv.obtainStyledAttributes(ACTION_BAR_SIZE_ATTRS);
		if(attr == null){
			Logger.debug("Debug", "¥¥attr 0");
			return 0;
		}

		float actionBarSize = attr.getDimension(0, 0);
		// The TypedArray is recycled after the value is read; its dimension is then cut to whole
		// pixels.
		attr.recycle();
		return (int) actionBarSize;
	}

	/**
	 * Set the view visibility based on a flag
	 */
	public static void setVisible(View view, boolean visible) {
		// GONE also frees the view's layout space; setVisibleOrInvisible uses INVISIBLE to keep
		// it.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setVisibleOrInvisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public static void setViewsVisible(boolean visible, View ... views) {
		for (View view: views) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static int getColorCompat(Context context, int resourceId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 getColor takes a theme; null resolves the color without one.
			return context.getResources().getColor(resourceId, null);
		} else {
			return ContextCompat.getColor(context, resourceId);
		}
	}

	public static float fitTextSize(int maxWidth, float baseTextSize, String text, float minSize, Typeface typeface){
		Paint textPaint = new Paint();
		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}
		// The size shrinks by 1 at a time until the text fits maxWidth. With base 20 and min 12,
		// text that fits at 16 returns 16, and text that never fits returns 12.
		float textSize = baseTextSize;
		textPaint.setTextSize(textSize);
		float textWidth = textPaint.measureText(text);

		while(maxWidth < textWidth){
			// A base already at or below minSize that is too wide returns minSize directly. A
			// fractional min such as 12.5 is returned once textSize drops to 12.
			if(minSize >= textSize){
				return minSize;
			}

			textSize--;
			textPaint.setTextSize(textSize);
			textWidth = textPaint.measureText(text);
		}
		return textSize;
	}

	/**
	 * Given a Resources object, this method returns the height of the Navigation bar.
	 */
	public static int getNavigationBarHeight(Resources resources) {
		int result = 0;
		// Returns 0 when the system config reports no navigation bar or the dimension resource is
		// missing.
		int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (resourceId > 0 && resources.getBoolean(resourceId)) {
			resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

			if (resourceId > 0) {
				result = resources.getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	public static void animateTint(final ImageView imageView, int colorFrom, int colorTo) {
		// ArgbEvaluator blends each channel of the two colors, and every frame sets the tint as a
		// color filter over 150 ms.
		ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				imageView.setColorFilter((int) animator.getAnimatedValue());
			}
		});
		colorAnim.setDuration(150);
		colorAnim.start();
	}

	public static void setTranslucentStatusBar(Activity activity) {
		// Only API 19 and 20 use the translucent flag; from API 21 the flag is cleared and the
		// color is set to transparent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// These flags let content lay out behind the status bar while keeping insets stable.
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	private static void setWindowFlag(Activity activity, final int bits, boolean enabled) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changing flags on the attributes object has no effect until it is set back on the
		// window.
		win.setAttributes(winParams);
	}

	public static void setStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// finally change the color
		window.addFlags(Integer.MIN_VALUE);
		// Window.setStatusBarColor exists only from API 21, so callers must check the level
		// themselves.
		window.setStatusBarColor(color);
	}

	/**
	 * Returns the status bar height.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int result = 0;
		// Returns 0 when the platform has no status_bar_height dimension.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}

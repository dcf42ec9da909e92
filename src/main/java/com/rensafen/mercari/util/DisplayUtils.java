package com.rensafen.mercari.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to pixel conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    /**
     * A rect of the four sides given in dp, in pixels.
     */
    public static Rect dpToPxRect(int left, int top, int right, int bottom) {
        return new Rect(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    public static Rect createRect(int left, int top, int right, int bottom) {
        return dpToPxRect(left, top, right, bottom);
    }

    public static Rect rectFromDp(int left, int top, int right, int bottom) {
        return dpToPxRect(left, top, right, bottom);
    }

    public static Rect createMargins(int left, int top, int right, int bottom) {
        return dpToPxRect(left, top, right, bottom);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the window's display, which leaves out system bars where the platform does.
     */
    public static int getDisplayHeight(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The pixel size a full-screen image is decoded to: the longer side of the screen.
     */
    public static int getRequiredSize(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }
}

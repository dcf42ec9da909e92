package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper for the step-by-step select screens (category, then child category, then size).
 * Detaching while the flip animation runs must not crash the screen being closed.
 */
public class CustomeViewFlipper extends ViewFlipper {

    public CustomeViewFlipper(Context context) {
        super(context);
    }

    public CustomeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }
}

/*
 * A button that takes its four compound drawables from custom attributes, loaded through
 * AppCompatResources. Any side with no attribute keeps the drawable already set by the superclass.
 * The one-argument constructor has no attributes and leaves the drawables untouched.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.rensafen.mercari.ViewIds;

public class VectorDrawablesButton extends AppCompatButton {
    public VectorDrawablesButton(Context context) {
        super(context);
        applyCompoundDrawables(null);
    }

    public VectorDrawablesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(attrs);
    }

    public VectorDrawablesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompoundDrawables(attrs);
    }

    private void applyCompoundDrawables(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ViewIds.AppStyleables.VectorDrawablesButton);
            // Layout direction is read here, during construction, to map start and end onto left
            // and right.
            boolean rtl = ViewCompat.getLayoutDirection(VectorDrawablesButton.this) == View.LAYOUT_DIRECTION_RTL;
            int start = array.getResourceId(2, 0);
            int top = array.getResourceId(3, 0);
            int end = array.getResourceId(1, 0);
            int bottom = array.getResourceId(0, 0);
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables is ordered left, top, right, bottom, so in RTL the fallback for
            // start is the right slot. Example in RTL with only end set: startDrawable is the old
            // right drawable. After the swap below it returns to the right, and the new end
            // drawable goes on the left.
            Drawable startDrawable = start != 0 ? AppCompatResources.getDrawable(context, start) : drawables[rtl ? 2 : 0];
            Drawable endDrawable = end != 0 ? AppCompatResources.getDrawable(context, end) : drawables[rtl ? 0 : 2];
            // start and end trade sides in right-to-left layouts
            setCompoundDrawablesWithIntrinsicBounds(
                    rtl ? endDrawable : startDrawable,
                    top != 0 ? AppCompatResources.getDrawable(context, top) : drawables[1],
                    rtl ? startDrawable : endDrawable,
                    bottom != 0 ? AppCompatResources.getDrawable(context, bottom) : drawables[3]);
            // The typed array must be recycled once every value has been read.
            array.recycle();
        }
    }
}

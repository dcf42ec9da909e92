/*
 * Places a drawable resource at the start edge of a TextView and keeps the TextView's other three
 * compound drawables where they are.
 */
package com.rensafen.mercari.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.TextView;

public class DrawableUtils {



    public static void setStartDrawable(TextView textView, int resId) {
        final Drawable[] compoundDrawables = textView.getCompoundDrawables();
        // Layout direction 1 is right-to-left. In that case the start edge is slot 2, the right
        // drawable, instead of slot 0.
        final boolean rtl = ViewCompat.getLayoutDirection(textView) == 1;
        final Drawable drawable = AppCompatResources.getDrawable(textView.getContext(), resId);
        textView.setCompoundDrawablesWithIntrinsicBounds(rtl ? compoundDrawables[0] : drawable,
                compoundDrawables[1],
                rtl ? drawable : compoundDrawables[2],
                compoundDrawables[3]);
    }

}

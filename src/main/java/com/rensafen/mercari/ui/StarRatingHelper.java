/*
 * Fills a horizontal container with five star icons that show a rating as full, half and empty
 * stars, replacing any views it held before.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.mercariapp.mercari.R;

public class StarRatingHelper {

    public static void setRating(LinearLayout container, float rating) {
        // An icon size of 0 leaves each star with the layout params the container assigns by
        // default.
        setRating(container, rating, 0);
    }

    public static void setRating(LinearLayout container, float rating, int iconSize) {
        container.removeAllViews();
        container.setOrientation(LinearLayout.HORIZONTAL);

        final int numStars = 5;
        final int scale = 10;  // rating in tenths; one full star per scale step, any remainder shows a half star
        // Negative ratings count as 0. Example: 3.7 becomes 37, so three full stars use 30, the
        // remaining 7 shows one half star, and the last star is empty. Ratings of 5 or more show
        // five full stars.
        int ratingI = (rating >= 0) ? (int) Math.floor((double) (rating * scale)) : 0;

        Context ctx = container.getContext();
        LinearLayout.LayoutParams iconLayoutParams = null;
        if (iconSize > 0) {
            iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        }

        for (int i = numStars; i > 0; i--) {
            ImageView iv = new ImageView(ctx);
            if (iconLayoutParams != null) {
                iv.setLayoutParams(iconLayoutParams);
            }
            if (ratingI == 0) {
                iv.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.icon_star_off));
            } else if (ratingI < scale) {
                iv.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.icon_star_harf));
                // After a half star, every remaining star is empty.
                ratingI = 0;
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.icon_star_on));
                ratingI -= scale;
            }
            container.addView(iv);
        }
    }
}

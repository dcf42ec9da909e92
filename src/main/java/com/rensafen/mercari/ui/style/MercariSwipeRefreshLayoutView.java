/*
 * A SwipeRefreshLayout whose spinner cycles four color resources, all one dark purple, so it stays
 * a single color; both constructors apply them right after super.
 */
package com.rensafen.mercari.ui.style;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import uk.mercariapp.mercari.R;

public class MercariSwipeRefreshLayoutView extends SwipeRefreshLayout {

    private final int[] colorSchemes = {
            R.color.mercari_dark_purple,
            R.color.mercari_dark_purple,
            R.color.mercari_dark_purple,
            R.color.mercari_dark_purple};

    public MercariSwipeRefreshLayoutView(Context context) {
        super(context);
        applyColorScheme();
    }

    public MercariSwipeRefreshLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColorScheme();
    }

    private void applyColorScheme() {
        // The array holds color resource IDs, not color ints, which is what this method expects
        // and resolves itself.
        setColorSchemeResources(colorSchemes);
    }
}

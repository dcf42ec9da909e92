/*
 * Base for crop strategies: it holds the handle list that subclasses rebuild in updateCorners, and
 * reads the handle touch radius once from a dimension resource.
 */
package com.rensafen.mercari.image.trim;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

abstract class TrimStrategy {

    protected List<TrimCorner> corners = new ArrayList<>();
    private final int touchRadius;

    protected TrimStrategy(Resources resources) {
        touchRadius = resources.getDimensionPixelSize(R.dimen.trim_point_touch_radius);
    }

    public int getTouchRadius() {
        return touchRadius;
    }

    public List<TrimCorner> getCorners() {
        // Returns the live list, which each updateCorners clears and refills, so callers see the
        // newest handles.
        return corners;
    }

    abstract void updateCorners(TrimRect rect);
}

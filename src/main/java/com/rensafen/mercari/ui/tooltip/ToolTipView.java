/*
 * A text view that keeps the visibility set from outside apart from the visibility the behavior
 * toggles. setVisibility records the value, while setVisibilityInternal with userSet false skips
 * recording it, and ToolTipBehavior reads getUserSetVisibility to leave GONE tooltips alone.
 */
package com.rensafen.mercari.ui.tooltip;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatTextView;

/**
 * <p>矢印付きのツールチップを表現するためのViewクラス<br>
 * {@link ToolTipBehavior}を持つ
 */
@CoordinatorLayout.DefaultBehavior(ToolTipBehavior.class)
public class ToolTipView extends AppCompatTextView {

    /**
     * Holds only values passed through setVisibility; it stays 0, which is View.VISIBLE, until
     * then.
     */
    private int userVisibility;

    @Override
    public void setVisibility(final int visibility) {
        setVisibilityInternal(visibility, true);
    }

    final void setVisibilityInternal(final int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) {
            userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userVisibility;
    }

    protected ToolTipView() {
        super(null);
    }
}

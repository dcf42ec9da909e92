/*
 * SwipeRefreshLayout whose pull-to-refresh starts only when a chosen child view is scrolled to its
 * top, falling back to the default check when no child is set.
 */
package com.rensafen.mercari.mvvm.custom.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {


    private View scrollUpChild;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean canChildScrollUp() {
        // Direction -1 asks whether the child can still scroll toward its top; while it can, the
        // swipe scrolls the child instead of starting a refresh.
        return scrollUpChild != null ? scrollUpChild.canScrollVertically(-1) : super.canChildScrollUp();
    }


    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }
}

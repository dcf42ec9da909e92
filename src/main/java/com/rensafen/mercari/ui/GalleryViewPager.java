/*
 * Lets the pager take over swipes only when it has more than one page and paging is enabled;
 * otherwise touches stay with its children.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    private boolean canScrollPage = true;
    private int pageCount;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollPage(boolean canScrollPage) {
        this.canScrollPage = canScrollPage;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // The count is read only here, so later changes to the adapter's data do not update
            // it, and a null adapter keeps the old count.
            pageCount = adapter.getCount();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pageCount > 1 && this.canScrollPage) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
        return false;
    }
}

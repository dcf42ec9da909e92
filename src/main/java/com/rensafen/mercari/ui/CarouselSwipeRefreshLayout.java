/*
 * A swipe-to-refresh layout that holds back both showing and hiding its spinner. setRefreshing is
 * routed to requestStart and requestStop, which post delayed runnables. A refresh that ends within
 * half a second never shows the spinner, and a spinner once shown stays visible for at least half
 * a second. Touches on a carousel and the attached list decide whether a pull starts a refresh.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

public class CarouselSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean touchingOnCarousel;
    private boolean refreshDelayed = false;
    private boolean hideDelayed = false;
    private long refreshStartTime = -1;
    private boolean stopRequested = false;
    private ListView listView;

    public CarouselSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any pending show or hide, whether the view is being attached or detached.
        cancelPendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }

    private void cancelPendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        refreshDelayed = false;
        hideDelayed = false;
    }

    /**
     * Returning true stops the pull gesture. With no list, or a list that is not visible, a
     * refresh can always start.
     */
    @Override
    public boolean canChildScrollUp() {
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            return canListScrollUp(listView);
        }
        return false;
    }

    private boolean canListScrollUp(ListView listView) {
        // While a carousel is being touched, the list is reported as scrollable, so horizontal
        // swipes do not trigger a refresh.
        if (touchingOnCarousel) {
            return true;
        }
        return listView.canScrollVertically(-1);
    }

    public void setTouchingOnCarousel(boolean touchingOnCarousel) {
        this.touchingOnCarousel = touchingOnCarousel;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private final Runnable hideRunnable = () -> hideRefreshing();
    private final Runnable showRunnable = () -> showRefreshing();

    private void hideRefreshing() {
        refreshDelayed = false;
        refreshStartTime = -1;
        super.setRefreshing(false);
    }

    private void showRefreshing() {
        hideDelayed = false;
        if (!stopRequested) {
            refreshStartTime = System.currentTimeMillis();
            super.setRefreshing(true);
        }
    }

    /**
     * If the spinner was never shown (refreshStartTime is -1) or has shown for 500 ms or more, it
     * hides at once. Otherwise the hide is posted for the remaining time: shown 200 ms ago gives a
     * hide after 300 ms. refreshDelayed prevents a second post.
     */
    public void requestStop() {
        stopRequested = true;
        removeCallbacks(showRunnable);
        hideDelayed = false;
        long elapse = System.currentTimeMillis() - refreshStartTime;
        if (elapse >= 500 || refreshStartTime == -1) {
            super.setRefreshing(false);
        } else {
            if (!refreshDelayed) {
                postDelayed(hideRunnable, DateUtils.SECOND_IN_MILLIS / 2 - elapse);
                refreshDelayed = true;
            }
        }
    }

    /**
     * The spinner is posted to appear after 500 ms; a stop before then cancels it, and
     * stopRequested turns an already queued show into nothing. hideDelayed guards against posting
     * it twice.
     */
    public void requestStart() {
        refreshStartTime = -1;
        stopRequested = false;
        removeCallbacks(hideRunnable);
        refreshDelayed = false;
        if (!hideDelayed) {
            postDelayed(showRunnable, DateUtils.SECOND_IN_MILLIS / 2);
            hideDelayed = true;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            requestStart();
        } else {
            requestStop();
        }
    }
}

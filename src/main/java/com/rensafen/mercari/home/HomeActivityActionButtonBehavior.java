/*
 * Slides a CoordinatorLayout child out below its parent while nested scrolling moves in one
 * direction, and slides it back after scrolling stops. hideButton and showButton flip the hidden
 * flag, cancel each other's pending runnable and post their own with a delay. The hideQueued and
 * showQueued flags stop duplicate posts and are cleared when the matching animation ends or is
 * cancelled. scrollStart records when the button last finished appearing, so a hide that follows
 * too soon is pushed back. The view is reached through a weak reference set at layout, so the
 * animations do nothing before the first layout.
 */
package com.rensafen.mercari.home;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import android.animation.AnimatorListenerAdapter;
import com.rensafen.mercari.ui.VerticalScrollingBehavior;

import java.lang.ref.WeakReference;

public class HomeActivityActionButtonBehavior<V extends View> extends VerticalScrollingBehavior<V> {

    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private WeakReference<V> viewRef;

    /**
     * Time in milliseconds when a show animation last ended or was cancelled while the button was
     * visible; -1 means no time is recorded.
     */
    long scrollStart = -1L;

    boolean hideQueued = false;
    boolean showQueued = false;
    boolean hidden = false;

    private final Runnable hideRunnable = () -> animateOut();
    private final Runnable showRunnable = () -> animateIn();

    public HomeActivityActionButtonBehavior() {}

    public HomeActivityActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onVerticalFling(CoordinatorLayout coordinatorLayout,
                                      V child,
                                      View target,
                                      float velocityX,
                                      float velocityY,
                                      int dest) {
        // Returning false leaves flings unconsumed, so they do not affect the button.
        return false;
    }

    @Override
    public boolean layoutDependsOn (CoordinatorLayout coordinatorLayout, V child, View dependency) {
        return super.layoutDependsOn(coordinatorLayout, child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Refreshed on each layout so that callback removal and the animations act on the current
        // child.
        viewRef = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Falls back to bottom gravity when the layout params have none set.
     * @param p
     */
    @Override
    public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams p) {
        if (p.dodgeInsetEdges == Gravity.NO_GRAVITY) {
            p.dodgeInsetEdges = Gravity.BOTTOM;
        }
    }

    @Override
    public void onVerticalPreScroll(CoordinatorLayout coordinatorLayout,
                           V child,
                           View target,
                           int dx,
                           int dy,
                           int[] consumed,
                           int scrollDirection) {

        // Only direction value 1 hides the button; other directions do nothing until scrolling
        // stops.
        if (scrollDirection == 1) {
            hideButton(child);
        }
    }

    @Override
    public void onVerticalScroll(CoordinatorLayout coordinatorLayout,
                           V child,
                           int deltaY,
                           int scrollConsumedY,
                           int scrollOffsetY) {
    }

    @Override
    public void onStopVerticalScroll(CoordinatorLayout coordinatorLayout,
                               V child,
                               View target,
                               int type) {
        // Every end of a nested scroll schedules the reappearance, however short the scroll was.
        showButton(child);
    }

    private void cancelCallback(Runnable runnable) {
        // Before the first layout there is no view, so a pending runnable cannot be removed here.
        if (viewRef == null) {
            return;
        }
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        view.removeCallbacks(runnable);
    }

    private void hideButton(V child) {
        if (hidden) {
            return;
        }
        // Set before clearShowState so that call does not record a new scrollStart.
        hidden = true;
        cancelCallback(showRunnable);
        clearShowState();
        long duration = System.currentTimeMillis() - scrollStart;
        // Keeps at least 280 ms between the button finishing its appearance and starting to hide.
        // For example, a button shown 100 ms ago gets a 180 ms delay, while a value of -1 or an
        // older time gives no delay.
        long delay = duration < 280 && scrollStart != -1 ? 280 - duration : 0;

        if (!hideQueued) {
            hideQueued = true;
            child.postDelayed(hideRunnable, delay);
        }
    }

    private void showButton(V child) {
        if (!hidden) {
            return;
        }
        hidden = false;
        scrollStart = -1L;
        cancelCallback(hideRunnable);
        clearHideState();

        if (!showQueued) {
            showQueued = true;
            // Waits 700 ms after scrolling stops before sliding back. A new hide in that window
            // removes this runnable first.
            child.postDelayed(showRunnable, 700);
        }
    }

    private void clearHideState() {
        // Lets the next hideButton post again; it also runs when the hide animation ends or is
        // cancelled.
        hideQueued = false;
        scrollStart = -1L;
    }

    private void clearShowState() {
        showQueued = false;
        // Records the time only while the button is visible, which happens when a show animation
        // ends or is cancelled after showButton.
        if (!hidden) {
            scrollStart = System.currentTimeMillis();
        }
    }

    private void animateOut() {
        if (viewRef == null) {
            return;
        }
        V view = viewRef.get();
        if (view == null) {
            return;
        }
        View parentView = (View) view.getParent();
        // Moves the view down until its top reaches the parent's bottom edge; for example, a
        // parent height of 1920 and a top of 1700 give a 220 px translation.
        float distance = parentView.getHeight() - view.getTop();
        view.animate()
                .translationY(distance)
                .setStartDelay(0)
                .setInterpolator(linearInterpolator)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // End and cancel both reset the queue flag, so a hide interrupted by
                        // animateIn can be posted again.
                        clearHideState();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        clearHideState();
                    }
                })
                .start();
    }

    private void animateIn() {
        if (viewRef == null) {
            return;
        }
        V view = viewRef.get();
        if (view == null) {
            return;
        }
        view.animate()
                .translationY(0.0F)
                .setStartDelay(0L)
                .setInterpolator(decelerateInterpolator)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets showQueued and, with the button visible, records the time that
                        // hideButton's minimum gap is measured from.
                        clearShowState();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        clearShowState();
                    }
                })
                .start();
    }
}

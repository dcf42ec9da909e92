/*
 * Reports a coarse vertical swipe direction on a web view to an optional listener while passing
 * every touch on to WebView unchanged: 0 on touch down, then 1 or -1 as the finger moves up or
 * down.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    public interface OnScrollListener {
        void onScroll(View v, int scrollY);
    }

    private OnScrollListener scrollListener;

    private float lastTouchY;
    private long lastEventTime;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getY();
                lastEventTime = e.getEventTime();
                if (scrollListener != null) {
                    scrollListener.onScroll(this, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float ny = e.getY();
                float offset = Math.abs(ny - lastTouchY);
                long time = e.getEventTime();
                long timeOffset = time - lastEventTime;
                // Example: a lastTouchY of 500 and a new y of 470 give an offset of 30; if more
                // than 100 ms have passed since the last report, 1 is sent for the upward move.
                // lastTouchY is updated on every event, so the 20 px must be covered between two
                // consecutive events.
                if (offset > 20 && timeOffset > 100) {
                    int scrollY = ny < lastTouchY ? 1 : -1;
                    lastEventTime = time;
                    if (scrollListener != null) {
                        scrollListener.onScroll(this, scrollY);
                    }
                }
                lastTouchY = ny;
                break;
        }
        return super.onTouchEvent(e);
    }
}

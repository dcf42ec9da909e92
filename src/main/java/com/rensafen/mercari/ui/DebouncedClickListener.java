/*
 * Runs a wrapped listener, or onDebouncedClick when none is given, but drops any click within 1000
 * ms of the last accepted one.
 */
package com.rensafen.mercari.ui;

import android.os.SystemClock;
import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    /**
     * Static, so shared by every instance: a click accepted at 5000 ms blocks all debounced views
     * until 6000 ms.
     */
    private static long lastClickTime;
    private View.OnClickListener listener;

    public DebouncedClickListener() {
        super();
    }

    public DebouncedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onClick(v);
        } else {
            onDebouncedClick(v);
        }
    }

    public void onDebouncedClick(View v) {
    }
}

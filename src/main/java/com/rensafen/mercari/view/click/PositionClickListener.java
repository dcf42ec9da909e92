/*
 * Wraps an OnPositionClick so that a click reports the position fixed at construction together
 * with the clicked view, letting one callback serve many rows.
 */
package com.rensafen.mercari.view.click;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    public interface OnPositionClick {
        void onItemClick(int position, View view);
    }

    final int position;
    final OnPositionClick listener;

    public PositionClickListener(
            OnPositionClick listener,
            int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(
                position,
                v);
    }
}

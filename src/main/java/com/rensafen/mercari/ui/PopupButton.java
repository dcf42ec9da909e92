/*
 * An image view whose add and remove methods for attach-state listeners do nothing, so any
 * listener registered through them, by framework code or by callers, never receives attach or
 * detach callbacks.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PopupButton extends AppCompatImageView {

    public PopupButton(Context context) {
        super(context);
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        // intentionally ignored
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        // intentionally ignored
    }
}

/*
 * Focuses the view and asks the input method service to show the keyboard for it, or asks that
 * service to hide the keyboard through the view's window token.
 */
package com.rensafen.mercari.feature.common.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for one input field.
 */
public class FocusControl {
    private final View field;
    private final Context context;

    public FocusControl(View field, Context context) {
        this.field = field;
        this.context = context;
    }

    public void showKeyboard() {
        // Focus comes first, since the input method shows the keyboard only for the view taking
        // input.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service, nothing happens.
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
}

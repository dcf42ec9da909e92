/*
 * A text field that notifies an optional Callback each time the framework autofill hands it a
 * value. Other edits do not trigger the callback.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.view.autofill.AutofillValue;

/**
 * EditText that tells its callback when the autofill service has filled it in.
 */
public class EditTextWithAutoFillCallback extends AppCompatEditText {

    public interface Callback {
        void onAutoFilled(View view);
    }

    private Callback callback;

    public EditTextWithAutoFillCallback(Context context) {
        super(context);
    }

    public EditTextWithAutoFillCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithAutoFillCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void autofill(AutofillValue value) {
        // The callback runs after super has applied the value, so it can read the filled-in text;
        // without a callback nothing else happens.
        super.autofill(value);
        if (callback != null) {
            callback.onAutoFilled(this);
        }
    }
}

/*
 * TextInputLayout that adds a helper text line under the field, shown only while no error is
 * shown. The helper TextView is created when helper text is enabled and removed when it is
 * disabled. setHelperText enables it on demand, and setErrorEnabled and setHelperTextEnabled
 * switch each other off through the shared errorEnabled and helperTextEnabled flags. Text given in
 * XML is held until the EditText child arrives through addView, because the helper view takes its
 * padding from that EditText.
 */
package com.rensafen.mercari.mvvm.custom.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.rensafen.mercari.ViewIds;

import uk.mercariapp.mercari.R;

public class CustomTextInputLayout extends TextInputLayout {

    /**
     * True while helperTextView exists and is attached; setHelperTextEnabled keeps it in step with
     * the view.
     */
    private boolean helperTextEnabled = false;

    /**
     * Mirrors the error state passed to the superclass, so the helper text logic can tell whether
     * an error is currently shown.
     */
    private boolean errorEnabled = false;

    private TextView helperTextView;
    private CharSequence helperText;
    /**
     * Read only when the helper view is created, so a later change affects the next enable, not a
     * view already on screen.
     */
    private int helperTextAppearance = R.style.HelperTextAppearance;
    private ColorStateList helperTextColor;

    public CustomTextInputLayout(Context context) {
        super(context);

    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 holds the helper text and index 1 its color, and recycle in finally runs even if
        // a read throws. The one-argument constructor reads neither, so helperText starts null
        // there.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
            ViewIds.AppStyleables.CustomTextInputLayout, 0, 0);
        try {
            helperTextColor = attributes.getColorStateList(1);
            helperText = attributes.getText(0);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Aligns the layout's baseline with the text inside the EditText by adding that view's top
     * padding, so an EditText child must already be present.
     */
    @Override public int getBaseline() {
        EditText editText = getEditText();
        return editText.getPaddingTop() + editText.getBaseline();
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Show the helper text once the edit text is in place.
        if (child instanceof EditText && !TextUtils.isEmpty(helperText)) {
            setHelperText(helperText);
        }
    }

    public int getHelperTextAppearance() {
        return helperTextAppearance;
    }

    public void setHelperTextAppearance(int setHelperTextAppareance) {
        this.helperTextAppearance = setHelperTextAppareance;
    }

    /**
     * Like the appearance, this is only applied when the helper view is next created.
     */
    public void setHelperTextColor(ColorStateList setHelperTextColor) {
        this.helperTextColor = setHelperTextColor;
    }

    public void setHelperTextEnabled(boolean enabled) {
        if (helperTextEnabled == enabled) {
            return;
        }

        // Helper text and error are mutually exclusive, so enabling the helper text requires
        // disabling the error.
        if (enabled && errorEnabled) {
            setErrorEnabled(false);
        }

        // Checked again because setErrorEnabled(false) above ends by calling setHelperText, which
        // can re-enter this method and finish enabling first. For example, with an error shown and
        // helper text "Hint", the inner call adds the view and sets the flag, so this outer call
        // skips instead of adding a second view.
        if (helperTextEnabled != enabled) {
            if (enabled) {
                helperTextView = new TextView(getContext());
                helperTextView.setTextAppearance(getContext(), helperTextAppearance);
                if (helperTextColor != null) {
                    helperTextView.setTextColor(helperTextColor);
                }
                helperTextView.setText(helperText);
                helperTextView.setVisibility(View.VISIBLE);

                addView(helperTextView);
                if (helperTextView != null) {
                    // Copies the EditText's start, end and bottom padding so the helper text lines
                    // up with the typed text; getEditText must not be null here.
                    ViewCompat.setPaddingRelative(helperTextView,
                        ViewCompat.getPaddingStart(getEditText()),
                        0,
                        ViewCompat.getPaddingEnd(getEditText()),
                        getEditText().getPaddingBottom());
                }
            } else {
                removeView(helperTextView);
                // Dropping the reference means the next enable builds a fresh view using the
                // current appearance and color.
                helperTextView = null;
            }
            helperTextEnabled = enabled;
        }
    }

    public void setHelperText(CharSequence helperText) {
        this.helperText = helperText;
        // The text is stored before this check, so it is kept while an error is shown and
        // setErrorEnabled(false) can restore it later.
        if (!helperTextEnabled) {
            if (TextUtils.isEmpty(helperText)) {
                // If the helper text is empty, let's not alter the helper text view
                return;
            } else {
                setHelperTextEnabled(true);
            }
        }

        if (!TextUtils.isEmpty(helperText)) {
            helperTextView.setText(helperText);
            helperTextView.setVisibility(View.VISIBLE);
            // Starts fully transparent and fades in over 200 ms. The null listener replaces any
            // fade-out listener left from an earlier hide, which would otherwise blank this new
            // text when its animation ends.
            ViewCompat.setAlpha(helperTextView, 0f);

            ViewCompat.animate(helperTextView).alpha(1f).setDuration(200l)
                .setInterpolator(fastOutSlowInInterpolator)
                .setListener((ViewPropertyAnimatorListener) null).start();
        } else {
            // Only a visible view is faded out. Ending at INVISIBLE keeps the line's space, so the
            // layout does not jump.
            if (helperTextView.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(helperTextView).alpha(0f).setDuration(200l)
                    .setInterpolator(fastOutSlowInInterpolator)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(View view) {
                            helperTextView.setText(null);
                            helperTextView.setVisibility(View.INVISIBLE);
                        }
                    }).start();
            }
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
    }

    @Override public void setErrorEnabled(boolean enabled) {
        if (errorEnabled == enabled) {
            // Nothing to be done.
            return;
        }

        // Friendly reminder: a TextInputLayout can have an error or a helper text, but they can't
        // be displayed at the same time.
        errorEnabled = enabled;
        // Therefore we may have to switch the helper text off to show an error.
        if (enabled && helperTextEnabled) {
            // Removes the helper view before the superclass shows its error view.
            setHelperTextEnabled(false);
        }

        super.setErrorEnabled(errorEnabled);

        // If disabling the error display, let's resurrect the helper text, if any.
        if (!enabled && !TextUtils.isEmpty(helperText)) {
            // Brings the helper view back through setHelperText, because disabling the error does
            // not re-enable it otherwise; nothing is shown if helper text was never set.
            setHelperText(helperText);
        }
    }

    /**
     * Shared by every instance and used for both the fade-in and the fade-out.
     */
    static final Interpolator fastOutSlowInInterpolator =
        new android.support.v4.view.animation.FastOutSlowInInterpolator();
}

/*
 * Splits the text into month and year parts, judges them with the CardUtils month, year and
 * future-date checks, and reports to the validation listener, plus onValidityChanged on success.
 * Typing waits for at least two year characters before showing an error; submit applies the same
 * checks without that wait.
 */
package com.rensafen.mercari.ui.creditcard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.CardUtils;

import uk.mercariapp.mercari.R;

/**
 * Expiry field that validates on every change, then rewrites the text through
 * CardUtils.formatExpiryDate.
 */
public class ExpireDateEditText extends ValidatedEditText {

    public ExpireDateEditText(Context context) {
        super(context);
    }

    public ExpireDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpireDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput(s.toString());
    }


    @Override
    void validateInput(String text) {
        requireValidationListener();
        String[] chunk = CardUtils.splitExpiryDate(text);
        // A year part of 0 or 1 characters counts as incomplete: invalid, but with no message, so
        // no error appears mid-typing.
        if (chunk[1].length() > 1) {
            if (CardUtils.isValidExpiryMonth(chunk[0]) && CardUtils.isValidExpiryYear(chunk[1]) && CardUtils.isExpiryInFuture(chunk[0], chunk[1])) {
                requireChangeListener();
                validationListener.onValidationResult(true, null);
                changeListener.onValidityChanged(this);
                valid = true;
            } else {
                ValidationResult option = new ValidationResult();
                option.position = R.string.vdt_period_not_valid;
                validationListener.onValidationResult(false, option);
                valid = false;
            }
        } else {
            validationListener.onValidationResult(false, null);
            valid = false;
        }

        // format text
        String expText = CardUtils.formatExpiryDate(text);
        // The watcher is removed around setText so that the rewrite does not trigger another
        // afterTextChanged and loop.
        removeTextChangedListener(this);
        setText(expText);
        // The caret always goes to the end, even if the user was editing in the middle.
        setSelection(expText.length());
        addTextChangedListener(this);
    }

    @Override
    public void validateOnSubmit() {
        requireValidationListener();
        // There is no length gate here, so a partial year yields the period_not_valid message.
        String[] chunk = CardUtils.splitExpiryDate(getText().toString());
        if (CardUtils.isValidExpiryMonth(chunk[0]) && CardUtils.isValidExpiryYear(chunk[1]) && CardUtils.isExpiryInFuture(chunk[0], chunk[1])) {
            requireChangeListener();
            validationListener.onValidationResult(true, null);
            changeListener.onValidityChanged(this);
            valid = true;
        } else {
            ValidationResult option = new ValidationResult();
            option.position = R.string.vdt_period_not_valid;
            validationListener.onValidationResult(false, option);
            valid = false;
        }
    }
}

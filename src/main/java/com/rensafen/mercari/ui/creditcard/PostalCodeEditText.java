/*
 * Postal code field that reports any non-blank text as valid while typing and applies
 * TextInputValidator's isValid check only on submit, showing a zip code message on failure.
 */
package com.rensafen.mercari.ui.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import com.rensafen.mercari.helper.TextInputValidator;
import com.rensafen.mercari.models.ValidationResult;

import uk.mercariapp.mercari.R;

public class PostalCodeEditText extends ValidatedEditText{

    public PostalCodeEditText(Context context) {
        super(context);
    }

    public PostalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostalCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void init() {
        super.init();
        // The base init sets the number type first, and this call then replaces it with plain
        // text, keeping the watcher registration.
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput(s.toString());
    }

    @Override
    void validateInput(String text) {
        requireValidationListener();
        // Blank text is invalid with no message; success also calls onValidityChanged, so a change
        // listener must be set.
        if (TextInputValidator.create().isNotBlank(text)) {
            requireChangeListener();
            validationListener.onValidationResult(true, null);
            changeListener.onValidityChanged(this);
            valid = true;
        } else {
            validationListener.onValidationResult(false, null);
            valid = false;
        }
    }

    @Override
    public void validateOnSubmit() {
        requireValidationListener();
        // The view itself is passed to the validator, not just its text.
        if (TextInputValidator.create().isValid(this)) {
            requireChangeListener();
            validationListener.onValidationResult(true, null);
            changeListener.onValidityChanged(this);
            valid = true;
        } else {
            ValidationResult option = new ValidationResult();
            option.position = R.string.vdt_zip_code_invalid;
            validationListener.onValidationResult(false, option);
            valid = false;
        }
    }
}

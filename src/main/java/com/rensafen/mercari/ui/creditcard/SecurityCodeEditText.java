/*
 * Security code field whose expected length depends on a card type set from outside through
 * setCardType; until a type is set, every check fails. Each edit validates and then puts the same
 * text back with the caret at the end. Submit uses the same length rule but reports a message on
 * failure.
 */
package com.rensafen.mercari.ui.creditcard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.creditcard.CardType;

import uk.mercariapp.mercari.R;

public class SecurityCodeEditText extends ValidatedEditText {
    /**
     * Null until setCardType is called, and null makes isCvcValid return false.
     */
    private CardType cardType;

    public SecurityCodeEditText(Context context) {
        super(context);
    }

    public SecurityCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput(s.toString());
    }

    @Override
    void validateInput(String text) {
        requireValidationListener();
        if (cardType != null) {
            if (isCvcValid(text)) {
                requireChangeListener();
                validationListener.onValidationResult(true, null);
                changeListener.onValidityChanged(this);
                valid = true;
            } else {
                validationListener.onValidationResult(false, null);
                valid = false;
            }
        } else {
            validationListener.onValidationResult(false, null);
            valid = false;
        }
        // Puts the same text back with the watcher removed, which leaves the caret at the end
        // without re-entering afterTextChanged.
        removeTextChangedListener(this);
        setText(text);
        setSelection(text.length());
        addTextChangedListener(this);
    }

    /**
     * AMEX needs exactly 4 characters, UNKNOWN at least 3, and any other type exactly 3. Example:
     * for AMEX, 123 fails and 1234 passes; for UNKNOWN, 1234 also passes.
     */
    private boolean isCvcValid(String cvcText) {
        if (cardType != null) {
            int length = 3;
            switch (cardType) {
                case AMEX:
                    length = 4;
                    break;
                case UNKNOWN:
                    return cvcText.length() >= 3;
            }

            return cvcText.length() == length;
        } else {
            return false;
        }
    }

    @Override
    public void validateOnSubmit() {
        requireValidationListener();
        if (isCvcValid(getText().toString())) {
            requireChangeListener();
            validationListener.onValidationResult(true, null);
            changeListener.onValidityChanged(this);
            valid = true;
        } else {
            ValidationResult option = new ValidationResult();
            option.position = R.string.vdt_cvc_cord_not_input;
            validationListener.onValidationResult(false, option);
            valid = false;
        }
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }
}

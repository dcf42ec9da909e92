/*
 * Base for the card form fields: each instance registers itself as its own TextWatcher, and
 * subclasses validate in afterTextChanged and on submit, storing the outcome in valid, which
 * isValid returns. Results go to a ValidationListener and validity changes to a
 * CreditCardChangeListener. Both must be set before any text change, since subclasses call the
 * require methods, which throw IllegalStateException when a listener is missing.
 */
package com.rensafen.mercari.ui.creditcard;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.rensafen.mercari.models.ValidationResult;

public abstract class ValidatedEditText extends AppCompatEditText implements TextWatcher {

    CreditCardChangeListener changeListener;
    ValidationListener validationListener;
    boolean valid;

    public ValidatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        valid = false;
        init();
    }

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        valid = false;
        init();
    }

    public ValidatedEditText(Context context) {
        super(context);
        valid = false;
        init();
    }

    /**
     * Called from every constructor, so subclass overrides run before the subclass constructor
     * body and field initializers.
     */
    void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    public void setCreditCardEditTextChangeListener(CreditCardChangeListener listener) {
        changeListener = listener;
    }

    public void requireChangeListener() {
        if (changeListener == null) {
            throw new IllegalStateException("creditCardEditTextChangeListener is not set!");
        }
    }

    public void setValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    public void requireValidationListener() {
        if (validationListener == null) {
            throw new IllegalStateException("ValidationListener is not set!");
        }
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    abstract void validateInput(String text);

    abstract public void validateOnSubmit();


    /**
     * failedValidation is null when there is no message to show; its position field holds a string
     * resource id.
     */
    public interface ValidationListener {
        void onValidationResult(Boolean valid, ValidationResult failedValidation);
    }
}

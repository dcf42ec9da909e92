/*
 * Base validator for EditText input. create() always returns a PostalCodeValidator. isValid only
 * checks that the text is non-blank and treats a null EditText as invalid.
 */
package com.rensafen.mercari.helper;

import android.widget.EditText;

import com.rensafen.mercari.util.Strings;

public abstract class TextInputValidator {

    public static TextInputValidator create() {
        return new PostalCodeValidator();
    }

    public abstract boolean isAlwaysValid(EditText editText);

    public boolean isValid(EditText editText) {
        if (editText == null) {
            return false;
        }
        return isNotBlank(editText.getText().toString());
    }

    public abstract boolean validate(EditText editText);

    public boolean isNotBlank(String text) {
        return !Strings.isBlank(text);
    }
}

/*
 * Accepts a postal code that is non-blank and exactly 5 or 9 characters long. The characters
 * themselves are never checked, and a null EditText is rejected.
 */
package com.rensafen.mercari.helper;

import android.widget.EditText;

import com.rensafen.mercari.util.Strings;

public class PostalCodeValidator extends TextInputValidator {

    @Override
    public boolean validate(EditText editText) {
        if (editText == null) {
            return false;
        }
        String text = editText.getText().toString();
        return isValidPostalCode(text);
    }

    @Override
    public boolean isAlwaysValid(EditText editText) {
        // Returns true for every input, including null.
        return true;
    }

    public boolean isValidPostalCode(String text) {
        if (Strings.isBlank(text)) {
            return false;
        }
        return text.length() == 5 || text.length() == 9;
    }
}

/*
 * Checks sign-up form fields in a fixed order and, on the first failure, records the string
 * resource for the message in errorResId. errorResId is not reset on success, so read it only
 * after a method returns false.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class FormValidator {

    private int errorResId;

    public int getErrorResId() {
        return errorResId;
    }

    public boolean validateNameAndEmail(String name, String email, String emailConf) {
        if (!validateNotEmpty(name, R.string.vdt_name_no_input)) {
            return false;
        }
        if (!validateEmailPair(email, emailConf)) {
            return false;
        }
        return true;
    }

    public boolean validateNotEmpty(String value, int msgId) {
        if (!InputValidator.isNotEmpty(value)) {
            errorResId = msgId;
            return false;
        }
        return true;
    }

    /**
     * Fails when target equals the forbidden value; shouldNot must be non-null, since equals is
     * called on it.
     */
    public boolean validateMatches(String target, String shouldNot, int msgId) {
        if (shouldNot.equals(target)) {
            errorResId = msgId;
            return false;
        }
        return true;
    }

    public boolean validateEmailPair(String email, String emailConf) {
        if (!InputValidator.isNotEmpty(email)) {
            errorResId = R.string.vdt_email_no_input;
            return false;
        }
        if (!InputValidator.isValidEmail(email)) {
            errorResId = R.string.vdt_email_not_valid;
            return false;
        }
        if (!InputValidator.isNotEmpty(emailConf)) {
            errorResId = R.string.vdt_confirmation_email_no_input;
            return false;
        }
        if (!InputValidator.isValidEmail(emailConf)) {
            errorResId = R.string.vdt_confirmation_email_not_valid;
            return false;
        }
        if (Strings.isBlank(email)
                || Strings.isBlank(emailConf)
                || !Strings.equalsNullSafe(email, emailConf)) {
            errorResId = R.string.vdt_email_and_confirmation_email_diff;
            return false;
        }

        return true;
    }
}

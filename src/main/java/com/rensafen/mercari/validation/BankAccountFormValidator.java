/*
 * Checks five bank account fields in order and returns a ValidationResult whose position holds the
 * message resource id for the first empty one, moving focus to it; title is never set.
 */
package com.rensafen.mercari.validation;

import android.widget.EditText;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.InputValidator;

import uk.mercariapp.mercari.R;

public class BankAccountFormValidator {
    public static ValidationResult validateBankAccountForm(EditText holderName, EditText bankName, EditText branchCode, EditText branchName, EditText accountNumber) {
        ValidationResult error = new ValidationResult();
        // Each branch runs only when all earlier fields are filled, so one call reports at most
        // one problem.
        if (!InputValidator.isFieldNotEmpty(holderName)) {
            error.position = R.string.SettingBankAccountActivity_vdt_bank_holders_name;
            holderName.requestFocus();
        } else if (!InputValidator.isFieldNotEmpty(bankName)) {
            error.position = R.string.vdt_branch_code_not_input;
            bankName.requestFocus();
        } else if (!InputValidator.isFieldNotEmpty(branchCode)) {
            error.position = R.string.vdt_branch_code_not_input;
            branchCode.requestFocus();
        } else if (!InputValidator.isFieldNotEmpty(branchName)) {
            error.position = R.string.vdt_branch_code_not_input;
            branchName.requestFocus();
        } else if (!InputValidator.isFieldNotEmpty(accountNumber)) {
            error.position = R.string.vdt_bank_account_number_not_select;
            accountNumber.requestFocus();
        }
        // Returned as constructed when every field is filled.
        return error;
    }
}

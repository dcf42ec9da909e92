/*
 * Builds the ordered list of rules for the bank account settings screen, each giving 0 for a pass
 * or a string resource id for the error. The first three read fields of bankAccountInfo each time
 * they run, so later edits to that object are seen. The match rule instead compares two account
 * number texts read once, when the list is built.
 */
package com.rensafen.mercari.validation;

import android.view.View;

import com.rensafen.mercari.activity.SettingBankAccountActivity;
import com.rensafen.mercari.helper.TextInputValidator;
import com.rensafen.mercari.models.BankAccountInfo;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class BankAccountValidator {
    public static List<SettingBankAccountActivity.ValidationRule> createChecks(final BankAccountInfo bankAccountInfo, View parentView) {
        // One validator instance is shared by the first three rules.
        final TextInputValidator validator = TextInputValidator.create();
        List<SettingBankAccountActivity.ValidationRule> checks = new ArrayList<>();
        checks.add(new SettingBankAccountActivity.ValidationRule() {
            @Override // com.rensafen.mercari.activity.SettingBankAccountActivity.ValidationRule
            public int getErrorCode() {
                return validator.isNotBlank(bankAccountInfo.bank_account.family_name) ? 0 : R.string.SettingBankAccountActivity_vdt_bank_holders_name;
            }
        });
        checks.add(new SettingBankAccountActivity.ValidationRule() {
            @Override // com.rensafen.mercari.activity.SettingBankAccountActivity.ValidationRule
            public int getErrorCode() {
                return validator.isNotBlank(bankAccountInfo.bank_account.branch_id) ? 0 : R.string.vdt_branch_code_not_input;
            }
        });
        checks.add(new SettingBankAccountActivity.ValidationRule() {
            @Override // com.rensafen.mercari.activity.SettingBankAccountActivity.ValidationRule
            public int getErrorCode() {
                return validator.isNotBlank(bankAccountInfo.bank_account.account_number) ? 0 : R.string.vdt_bank_account_number_not_select;
            }
        });
        // Read now and captured by the rule below, so typing after createChecks returns does not
        // change its outcome; the views are found by tag, not by id.
        final String accountNumber = Strings.getViewText(parentView.findViewWithTag("account_number"));
        final String accountNumberConfirm = Strings.getViewText(parentView.findViewWithTag("account_number_confirm"));
        checks.add(new SettingBankAccountActivity.ValidationRule() {
            @Override // com.rensafen.mercari.activity.SettingBankAccountActivity.ValidationRule
            public int getErrorCode() {
                // Exact, case-sensitive comparison: for example 1234 and 1234 followed by a space
                // do not match.
                return accountNumber.equals(accountNumberConfirm) ? 0 : R.string.SettingBankAccountActivity_dont_match_message;
            }
        });
        return checks;
    }
}

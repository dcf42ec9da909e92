package com.rensafen.mercari.activity;

/**
 * The bank account screen of the settings; it works as the UK bank account screen does.
 */
public class SettingBankAccountActivity extends UKSettingBankAccountActivity {

    /**
     * One check of the bank account form: 0 when it passes, else the string id of its message.
     */
    public interface ValidationRule {
        int getErrorCode();
    }
}

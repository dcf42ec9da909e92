/*
 * Groups a bank, a bank account and optional anti-social-check data. parseJson fills them from
 * JSON with Gson, reading birthdays in the yyyyMMdd format. reset blanks the entered values in
 * place.
 */
package com.rensafen.mercari.models;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class BankAccountInfo implements Serializable {

    private static final long serialVersionUID = 6967674628885583985L;

    /**
     * bank and bank_account start non-null, while anti_social starts null until JSON supplies it.
     */
    public Bank bank = new Bank();
    public BankAccount bank_account = new BankAccount();

    public AntiSocial anti_social;

    public int saveBankAccountTypePosition;

    /**
     * Keeps the nested objects and nulls their fields instead of replacing them. It skips objects
     * that are null and leaves kind_name untouched.
     */
    public void reset() {
        saveBankAccountTypePosition = 0;
        if (bank != null) {
            bank.code = null;
            bank.name = null;
        }
        if (bank_account != null) {
            bank_account.branch_id = null;
            bank_account.account_number = null;
            bank_account.family_name = null;
            bank_account.first_name = null;
            bank_account.bank_id = null;
            bank_account.kind = null;
        }
        if (anti_social != null) {
            anti_social.address = null;
            anti_social.birthday = null;
        }
    }

    /**
     * Gson reads date fields as eight-digit year-month-day text; other date text makes parsing
     * fail.
     */
    public static BankAccountInfo parseJson(JSONObject jsonObject) {
        return new GsonBuilder()
                .setDateFormat(AntiSocial.FORMAT_BIRTHDAY)
                .create()
                .fromJson(jsonObject.toString(), BankAccountInfo.class);
    }

    public static class AntiSocial implements Serializable {

        public Destination address;
        public Date birthday;

        /**
         * parseJson uses this pattern to parse birthday.
         */
        public static final String FORMAT_BIRTHDAY = "yyyyMMdd";

    }
}

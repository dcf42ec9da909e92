/*
 * Serializable bank-account details held as strings and nested in BankAccountInfo, whose reset
 * clears all of them except kind_name.
 */
package com.rensafen.mercari.models;

import java.io.Serializable;

public class BankAccount implements Serializable {

    private static final long serialVersionUID = 8385292666119315975L;

    public String branch_id;
    public String account_number;
    public String family_name;
    public String first_name;
    public String bank_id;
    public String kind;
    public String kind_name;

}

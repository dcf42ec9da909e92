/*
 * Serializable pair of bank code and name, nested in BankAccountInfo.
 */
package com.rensafen.mercari.models;

import java.io.Serializable;

public class Bank implements Serializable {

    private static final long serialVersionUID = 614019428645847496L;

    public String code;
    public String name;

}

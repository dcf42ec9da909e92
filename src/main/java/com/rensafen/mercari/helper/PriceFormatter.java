/*
 * Abstract contract for formatting money amounts held as ints, plus addresses, postal codes,
 * masked strings and bank accounts. create() is the factory shown here and returns a new
 * PriceFormatterImpl on each call.
 */
package com.rensafen.mercari.helper;

import com.rensafen.mercari.models.BankAccountInfo;
import com.rensafen.mercari.models.Destination;

public abstract class PriceFormatter {

    public static final PriceFormatter create() {
        return new PriceFormatterImpl();
    }

    public abstract String formatAmount(int price);

    public abstract String formatSignedAmount(int price);

    public abstract String formatDecimal(int price);

    public abstract String formatPlainDecimal(int price);

    public abstract double toDecimalAmount(int price);

    public abstract String formatDestinationPurchase(Destination destination);

    public abstract String formatDestinationSimple(Destination destination);

    public abstract String[] splitPostalCode(String postalCode);

    public abstract String maskString(String target);

    public abstract String formatBankAccount(BankAccountInfo bankAccount);

    public abstract String getCurrencyCode();
}

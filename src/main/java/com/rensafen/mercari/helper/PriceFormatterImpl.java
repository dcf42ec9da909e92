/*
 * Formats pound-sterling amounts given as int pence, and builds address, postal-code and
 * bank-account strings from models and string resources taken from ThisApplication. formatSigned
 * splits pence into whole pounds and a remainder that appears only when it is non-zero.
 * formatDecimal and formatPlainDecimal instead divide by 100.0 and always show two decimal places.
 */
package com.rensafen.mercari.helper;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.models.BankAccountInfo;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.util.Strings;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import uk.mercariapp.mercari.R;

public class PriceFormatterImpl extends PriceFormatter {
    /**
     * The pattern receives whole pounds as an int, so 1234 prints as "£1,234". formatSigned adds
     * the pence itself.
     */
    private static NumberFormat compactFormat = new DecimalFormat("£#,###.##;(£#,###.##)");
    private static NumberFormat amountFormat = new DecimalFormat("£#,##0.00;(£#,##0.00)");
    private static NumberFormat decimalFormat = new DecimalFormat("£#,##0.00;(£#,##0.00)");
    /**
     * Pads the pence remainder to two digits, so 5 becomes "05".
     */
    private static NumberFormat twoDigitFormat = new DecimalFormat("00");
    private static NumberFormat plainDecimalFormat = new DecimalFormat("###0.00");
    private static final NumberFormat currencyFormat =  new DecimalFormat("£#,##0.00;(£#,##0.00)");

    @Override
    public String formatAmount(int price) {
        return formatSigned(price);
    }

    @Override
    public String formatSignedAmount(int price) {
        return formatSigned(price);
    }

    // price is in pence; negative amounts are wrapped in parentheses
    private String formatSigned(int price) {
        StringBuilder builder = new StringBuilder();
        boolean negative = price < 0;
        int positive = Math.abs(price);
        if (negative) {
            builder.append("(");
        }
        // For -123405, the absolute value gives f = 5 and p = 1234, so the result is
        // "(£1,234.05)". For 150000, f is 0, so the result is "£1,500" with no decimal part.
        int f = positive % 100;
        int p = positive / 100;
        builder.append(compactFormat.format(p));
        if (f != 0) {
            builder.append(".");
            builder.append(twoDigitFormat.format(f));
        }
        if (negative) {
            builder.append(")");
        }
        return builder.toString();
    }

    @Override
    public String formatDecimal(int price) {
        // 1999 becomes 19.99 and prints as "£19.99". A negative amount uses the parenthesized
        // subpattern, giving "(£19.99)".
        double decimal = price / 100.0;
        return amountFormat.format(decimal);
    }

    @Override
    public String formatDestinationPurchase(Destination destination) {
        if (destination == null) {
            return "";
        }
        String zipCode1 = destination.zip_code1;
        // A blank second zip part is replaced with an empty string before formatting.
        String zipCode2 = Strings.isBlank(destination.zip_code2) ? "" : destination.zip_code2;
        // The argument order must match the placeholders in format_destination_purchase. The third
        // argument is always an empty string.
        return ThisApplication.getInstance().getString(R.string.format_destination_purchase, zipCode1, zipCode2, "",
                destination.city, destination.address1, destination.address2,
                destination.first_name, destination.family_name);
    }

    @Override
    public String formatDestinationSimple(Destination destination) {
        if (destination == null) {
            return "";
        }
        String zipCode1 = destination.zip_code1;
        String zipCode2 = Strings.isBlank(destination.zip_code2) ? "" : destination.zip_code2;
        return ThisApplication.getInstance().getString(R.string.format_destination_simple, destination.address1,
                destination.address2, destination.city, "",zipCode1, zipCode2);
    }

    @Override
    public String[] splitPostalCode(String postalCode) {
        // Splits before the last three characters. " SW1A 1AA " trims to "SW1A 1AA", position is
        // 5, and the parts are "SW1A" and "1AA". A code of three or fewer characters goes whole
        // into the first slot with a single space in the second. postalCode must not be null.
        String[] result = new String[2];
        String code = postalCode.trim();
        int position = code.length() - 3;
        if (position > 0) {
            String part1 = code.substring(0, position).trim();
            String part2 = code.substring(position);
            result[0] = part1;
            result[1] = part2;
        } else {
            result[0] = code;
            result[1] = " ";
        }
        return result;
    }

    // replaces every character but the last four with '*'
    @Override
    public String maskString(String target) {
        StringBuilder builder = new StringBuilder(target);
        // A string of four characters or fewer gives a count of zero or less and comes back
        // unchanged. "12345678" becomes "****5678".
        int count = builder.length() - 4;
        for (int i = 0; i < count; i++) {
            builder.replace(i, i + 1, "*");
        }
        return builder.toString();
    }

    @Override
    public String formatBankAccount(BankAccountInfo bankAccount) {
        // The branch id and account number both go through maskString, so only their last four
        // characters show.
        String branch = maskString(bankAccount.bank_account.branch_id);
        String account = maskString(bankAccount.bank_account.account_number);
        return ThisApplication.getInstance().getString(R.string.bank_account_confirm,
                bankAccount.bank_account.family_name, branch, account, "", "", "");
    }

    @Override
    public String formatPlainDecimal(int price) {
        // No currency sign or grouping is added: 123456 prints as "1234.56", and negatives get a
        // leading minus sign.
        double decimal = price / 100.0;
        return plainDecimalFormat.format(decimal);
    }

    @Override
    public String getCurrencyCode() {
        return "GBP";
    }

    @Override
    public double toDecimalAmount(int price) {
        return price / 100.0;
    }
}

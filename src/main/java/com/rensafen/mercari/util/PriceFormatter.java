/*
 * Converts between integer pence and pound strings through one shared UK DecimalFormat, which the
 * static block sets up when the class loads. Parsing accepts the formatted style first and falls
 * back to a plain decimal number.
 */
package com.rensafen.mercari.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PriceFormatter {
    public static final DecimalFormat poundFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.UK);

    /**
     * The separator is read before the static block runs, because that block builds the localized
     * pattern from it.
     */
    public static final char decimalSeparator = poundFormat.getDecimalFormatSymbols().getDecimalSeparator();

    static {
        /* \u00a3 is the unicode character for the pound symbol (£) */
        poundFormat.applyLocalizedPattern(String.format("\u00a3#,##0%1$s##;(\u00a3#,##0%1$s##)", decimalSeparator));
        // With at most two optional fraction digits and no forced separator, whole amounts print
        // without decimals: 100.00 prints as "£100" and 1.50 as "£1.5". Negative amounts print in
        // parentheses.
        poundFormat.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * "£1,234.50" parses through the format to 123450 pence. "12.34" has no pound sign, so the
     * format throws and the plain parse gives 1234, with halves rounded up, so "12.345" gives
     * 1235. Text that fits neither way, such as "1,234", returns -1.
     */
    public static int parsePriceToPence(String value) {
        try {
            Number price = poundFormat.parse(value);
            return new BigDecimal(price.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue();
        }
        catch (ParseException e) {
            try {
                return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue();
            }
            catch(NumberFormatException nfe) {
                return -1;
            }
        }

    }

    public static String formatPriceNoSymbol(int price) {
        BigDecimal b = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).movePointLeft(2);
        // 123456 pence formats as "£1,234.56". The currency's symbol and every comma are then
        // removed, leaving "1234.56".
        return poundFormat.format(b.doubleValue())
            .replace(poundFormat.getCurrency().getSymbol(), "")
            .replace(",", "");
    }

    public static String formatPrice(int price) {
        // 150 pence becomes 1.50 and prints as "£1.5"; 100000 prints as "£1,000".
        final BigDecimal b = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).movePointLeft(2);
        return poundFormat.format(b.doubleValue());
    }
}

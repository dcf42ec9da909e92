/*
 * Input filter that accepts an edit only when the resulting text is a decimal within min and max
 * inclusive, with at most two fraction digits. The decimal separator comes from the default
 * locale's NumberFormat, with '.' as the fallback.
 */
package com.rensafen.mercari.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DecimalInputFilter implements InputFilter {
    public static DecimalInputFilter create(BigDecimal min, BigDecimal max) {
        return new DecimalInputFilter(min, max);
    }

    private final BigDecimal min;
    private final BigDecimal max;
    private final char decimalSeparator;

    private DecimalInputFilter(BigDecimal min, BigDecimal max) {
        this.max = max;
        this.min = min;

        NumberFormat format = NumberFormat.getNumberInstance();
        if (format instanceof DecimalFormat) {
            this.decimalSeparator = ((DecimalFormat)format).getDecimalFormatSymbols().getDecimalSeparator();
        } else {
            this.decimalSeparator = '.';
        }
    }

    @Override
    public CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend) {
        try {
            // Checks the field text as it would read after the edit, with the locale's separator
            // read as '.'.
            String text = dest.toString().substring(0, dstart)
                    .concat(source.subSequence(start, end).toString())
                    .concat(dest.toString().substring(dend))
                    .replace(decimalSeparator, '.');

            // At most two digits after the point: "12.34" passes, while "12.345" has length 6,
            // above 2 + 3, and is rejected.
            if (text.indexOf('.') != -1 && text.length() > (text.indexOf('.') + 3)) {
                return "";
            }

            // Rejects two leading zeros such as "00" or "005"; "05" still parses to 5.
            if (text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) == '0') {
                return "";
            }

            // Empty text, a lone "-" or "." and any other non-number throw here and are rejected.
            BigDecimal d = new BigDecimal(text);
            if (d.compareTo(max) <= 0 && d.compareTo(min) >= 0) {
                return null; // accept input
            }

            // reject (out of range)
        } catch (NumberFormatException ignored) {
            // reject (not decimal)
        }
        // Returning "" drops the inserted characters; a pure deletion already has an empty source,
        // so it is applied anyway.
        return "";
    }
}

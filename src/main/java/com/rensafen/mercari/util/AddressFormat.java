/*
 * Formats address parts for display and for round trips through one string. It can join up to
 * three numeric parts into zero-padded two-digit text, with or without dashes. It can split an
 * undashed string back into three two-character groups. It also builds an HTML block with the name
 * in bold, which Strings.fromHtml turns into a Spanned. When each part is 0–99, splitPairs
 * reverses joinDigits: ("1", "2", "3") gives "010203", which splits back to "01", "02", "03".
 */
package com.rensafen.mercari.util;

import android.text.Spanned;
import android.text.TextUtils;

import com.rensafen.mercari.models.Destination;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AddressFormat {
    /**
     * Pads to at least two digits but never truncates: 5 becomes "05" and 123 stays "123".
     */
    private static final NumberFormat twoDigitFormat = new DecimalFormat("00");

    public static String joinDigits(String a, String b, String c) {
        String joined = "";
        for (final String value : new String[]{a, b, c}) {
            try {
                // A part that Integer.parseInt rejects (null, blank or letters) adds nothing, so
                // ("1", "x", "3") gives "0103".
                joined += twoDigitFormat.format(Integer.parseInt(value));
            } catch (final NumberFormatException e) {
                // non-numeric parts are skipped
            }
        }
        return joined;
    }

    public static String joinDashed(String a, String b, String c) {
        String joined = "";
        for (final String value : new String[]{a, b, c}) {
            try {
                joined += twoDigitFormat.format(Integer.parseInt(value));
            } catch (final NumberFormatException e) {
                // non-numeric parts are left empty
            }
            // The dash is added even when the part was skipped, which keeps the positions: ("1",
            // "x", "3") gives "01--03".
            joined += "-";
        }
        // Drops the trailing dash that the third iteration adds; three dashes were appended, so
        // the string is never empty here.
        return joined.substring(0, joined.length() - 1);
    }

    public static String[] splitPairs(String withoutDash) {
        if (withoutDash == null) {
            withoutDash = "";
        }

        final String[] groups = new String[3];
        for (int i = 0; i < 3; ++i) {
            final int start = i * 2;
            final int end = start + 2;
            try {
                // Takes characters 0–2, 2–4 and 4–6; a group that runs past the end becomes empty,
                // so "0102" gives "01", "02", "" and "010" gives "01", "", "".
                groups[i] = withoutDash.substring(start, end);
            } catch (final IndexOutOfBoundsException e) {
                groups[i] = "";
            }
        }

        return groups;
    }

    private static String esc(final Object value) {
        // String.valueOf turns a null field into the text "null" before HTML encoding.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    public static Spanned formatAddress(final Destination dest) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("b");
        sb.append(">");
        // Field values are HTML-encoded so that characters such as < or & in a name show as text
        // instead of being read as tags.
        sb.append(esc(dest.first_name)).append(" ").append(esc(dest.family_name));
        sb.append("<");
        sb.append("/");
        sb.append("b");
        sb.append(">");
        sb.append("<br>").append(esc(dest.address1)).append("<br>").append(esc(dest.address2))
                .append("<br>").append(esc(dest.city)).append("<br>").append(esc(dest.zip_code1));
        // The second zip part is added after a space only when it is not blank.
        if (!Strings.isBlank(dest.zip_code2)) {
            sb.append(" ").append(esc(dest.zip_code2));
        }
        return Strings.fromHtml(sb.toString());
    }
}

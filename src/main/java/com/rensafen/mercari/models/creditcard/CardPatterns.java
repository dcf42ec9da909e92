/*
 * Holds the regular expressions that CardType attaches to each card type. Each full pattern
 * matches a complete digit string of fixed length. Each _PARTIAL pattern has no end anchor and
 * tests only the leading digits that identify the type.
 */
package com.rensafen.mercari.models.creditcard;

import java.util.regex.Pattern;

class CardPatterns {
    /**
     * Lengths required by the full patterns: VISA, MASTERCARD, DISCOVER and JCB need 16 digits,
     * AMEX 15 and DINERSCLUB 14. For example, VISA is a 4 followed by exactly 15 digits.
     */
    static final Pattern VISA = Pattern.compile("^4\\d{15}$");
    static final Pattern VISA_PARTIAL = Pattern.compile("^4");

    static final Pattern MASTERCARD = Pattern.compile("^5[0-5]\\d{14}$");
    static final Pattern MASTERCARD_PARTIAL = Pattern.compile("^5[0-5]");

    static final Pattern AMEX = Pattern.compile("^3[47]\\d{13}$");
    static final Pattern AMEX_PARTIAL =Pattern.compile("^3[47]");

    static final Pattern DISCOVER = Pattern.compile("^6(?:011\\d{2}|5\\d{4}|4[4-9]\\d{3}|22(?:1(?:2[6-9]|[3-9]\\d)|[2-8]\\d{2}|9(?:[01]\\d|2[0-5])))\\d{10}$");
    static final Pattern DISCOVER_PARTIAL =Pattern.compile("^6(?:011|5|4[4-9]|22(?:1(?:2[6-9]|[3-9]\\d)|[2-8]\\d{2}|9(?:[01]\\d|2[0-5])))");

    static final Pattern JCB = Pattern.compile("^35(?:2[89]|[3-8]\\d)\\d{12}$");
    static final Pattern JCB_PARTIAL = Pattern.compile("^35(?:2[89]|[3-8]\\d)");

    static final Pattern DINERSCLUB = Pattern.compile("^3(?:0[0-59]|[689]\\d)\\d{11}$");
    static final Pattern DINERSCLUB_PARTIAL = Pattern.compile("^3(?:0[0-59]|[689])");

    /**
     * Matches any string made only of digits, including the empty string. It has no prefix
     * counterpart.
     */
    static final Pattern UNKNOWN = Pattern.compile("^\\d*$");
}

package com.rensafen.mercari.util;

import com.rensafen.mercari.models.creditcard.CardType;

import java.util.ArrayList;
import java.util.Calendar;

public class CardUtils {

    // Given a CardType return a string with spaces in the correct places.
    /**
     * Format card number.
     * 
     * @param rawNumber
     *            the raw number
     * @param type
     *            the type
     * @return the formatted card number
     */
    public static String formatCardNumber(String rawNumber, CardType type) {

        // Lengths of four or fewer return the stripped digits unchanged. Unsupported types return
        // rawNumber with its whitespace intact.
        final int dashPos1 = 4;

        String number = stripWhitespace(rawNumber); // Normalize card number
        int length = number.length();

        if (length <= dashPos1) {
            return number;
        }

        ArrayList<String> spacers = new ArrayList<String>();
        int[] groups = {
                0, 0, 0
        };

        switch (type) {
            case VISA:
            case MASTERCARD:
            case DISCOVER:
            case JCB:
                spacers.add(" ");
                // Each groups entry is the length of a group after the first four digits, for
                // example VISA "4111111111111111" becomes "4111 1111 1111 1111". Characters after
                // the last group are dropped.
                groups[0] = dashPos1;
                spacers.add(" ");
                groups[1] = 4;
                spacers.add(" ");
                groups[2] = 4;
                break;
            case AMEX:
                spacers.add(" ");
                // AMEX splits 4-6-5, for example "378282246310005" becomes "3782 822463 10005".
                groups[0] = dashPos1 + 2;
                spacers.add(" ");
                groups[1] = 5;
                spacers.add(""); // placeholder so that a third spacer always exists
                groups[2] = 0; // no further group
                break;
            case DINERSCLUB:
                spacers.add(" ");
                groups[0] = dashPos1 + 2;
                spacers.add(" ");
                groups[1] = 4;
                spacers.add(""); // placeholder so that a third spacer always exists
                groups[2] = 0; // no further group
                break;
            default:
                return rawNumber;
        }

        String section1 = number.substring(0, dashPos1);
        int offset = dashPos1 + groups[0];
        int end = (offset > length) ? length : offset;
        String section2 = number.substring(dashPos1, end);
        int start = end;
        offset = end + groups[1];
        end = (offset > length) ? length : offset;
        String section3 = number.substring(start, end);
        start = end;
        offset = end + groups[2];
        end = (offset <= length) ? offset : length;
        String section4 = number.substring(start, end);

        // Sections are clamped to the length, so partial input works. "411111" builds "4111 11  ",
        // and trim removes the trailing spacers.
        return String.format("%s%s%s%s%s%s%s", section1, spacers.get(0), section2, spacers.get(1), section3, spacers.get(2), section4).trim();

    }

    /**
     * Strip whitespace.
     * 
     * @param str
     *            the str
     * @return the string
     */
    public static String stripWhitespace(String str) {

        // Removes every whitespace character, not only spaces.
        return str.replaceAll("\\s", "");
    }

    /**
     * Max card length. The Card Whitespace and Card length should be the
     * maximum correct length according to the card type
     * 
     * @param type
     *            the card Type
     * @return the int
     */
    public static int maxCardLength(CardType type) {

        // Lengths include the formatting spaces: 16 digits plus 3 spaces gives 19, AMEX 15 plus 2
        // gives 17, and Diners 14 plus 2 gives 16.
        switch (type) {
            case UNKNOWN:
                return 10;
            case INVALID:
                return 0;
            case VISA:
            case MASTERCARD:
            case DISCOVER:
            case JCB:
                return 19;
            case AMEX:
                return 17;
            case DINERSCLUB:
                return 16;
        }

        return 0;
    }

    /**
     * Checks if is valid card number.
     * 
     * @param str
     *            the str
     * @return true, if is valid card number
     */
    public static boolean isValidCardNumber(String str) {

        // A card must have a detected type with a full pattern, match that pattern in full, and
        // pass Luhn.
        String string = stripWhitespace(str); // Normalize card string
        CardType type = detectCardType(string); // detect the card type

        if (type == null || type.fullRegex == null) {
            // no type
            return false;
        } else if (type.fullRegex.matcher(string).matches()) {
            // check if number passes Luhn
            return passesLuhn(string);
        }

        return false;
    }

    /**
     * Detect card type.
     * 
     * @param str
     *            the str
     * @return the card type
     */
    public static CardType detectCardType(String str) {

        // Only attempt detection if 4 digits have been entered
        if (str.length() >= 4) {
            // The first type in enum order whose pattern is found wins, so reordering CardType
            // changes detection. Length checks use the unstripped input.
            String string = stripWhitespace(str); // Normalize card string
            for (CardType type : CardType.values()) {
                if (type.typeRegex != null && type.typeRegex.matcher(string).find()) {
                    return type;
                }
            }
        } else {
            return CardType.INVALID;
        }

        // Ten or more characters with no matching type give UNKNOWN. Shorter input gives INVALID.
        if (str.length() >= 10) {
            return CardType.UNKNOWN;
        }

        return CardType.INVALID;
    }

    /**
     * Inserts a slash after the month of an expiry date entry.
     * 
     * @param str
     *            the expiry date as entered
     * @return the expiry date with a slash after the first two characters
     */
    public static String formatExpiryDate(String str) {

        // "1225" becomes "12/25". Input already holding a slash, or of two characters or fewer, is
        // returned as is.
        if (str.length() > 2 && !str.contains("/")) {
            StringBuilder builder = new StringBuilder(str);
            builder.insert(2, "/");
            return builder.toString();
        }

        return str;
    }

    /**
     * Splits an expiry date entry into month and year.
     * 
     * @param str
     *            the expiry date as entered
     * @return the month and year parts
     */
    public static String[] splitExpiryDate(String str) {

        // "12/25" gives ["12", "25"], while "12", "12/" and "1225" give the text before any slash
        // and "". Input with more than one slash yields more than two parts.
        String[] parts = new String[2];

        if (str.length() > 2) {
            String[] split = str.split("/");
            if (split.length == 1) {
                parts[0] = split[0];
                parts[1] = "";
            } else {
                parts = split;
            }
        } else {
            parts[0] = str;
            parts[1] = "";
        }

        return parts;
    }

    /**
     * The Luhn algorithm / modulus-10 / checksum formula - keep in mind that
     * the right-most digit is special and for these purposes is considered to
     * be a 'check digit', and is excluded.
     * 
     * @param str
     *            the str
     * @return true, if successful
     */
    public static boolean passesLuhn(String str) {

        // str must be non-empty and end in a digit. The check digit goes through Integer.parseInt
        // directly.
        int length = str.length();

        // Last digit in number is a check digit, so start 'doubling' with 2nd
        // to last.
        boolean doubleNext = (length % 2) == 0;
        int sum = 0;

        // Starting parity depends on the length, so the second-to-last digit is always doubled.
        // Non-digits are skipped but still flip the parity.
        for (int i = 0; i < (length - 1); ++i) { // -1 to skip last char uses
            // doubleNext

            String tempStr = str.substring(i, i + 1);
            int tempInt = parseDigit(tempStr); // get next 'digit'
            if (tempInt != -1) {
                if (doubleNext) {
                    sum += doubleDigitSum(tempInt); // add double digit sum
                } else {
                    sum += tempInt; // add the single digit
                }
            }
            doubleNext = !doubleNext; // set up for next iteration, right to
            // left
        }

        // For "79927398713" the body sums to 67, and the check digit 3 equals 10 - 7.
        String tempStr = str.substring(length - 1, length);
        int tempOdd = Integer.parseInt(tempStr); // use the 'check digit'

        if (tempOdd != -1) {
            return isLuhnCheckDigit(sum, tempOdd);
        } else {
            return false;
        }
    }

    /**
     * Parse digit.
     * 
     * @param digStr
     *            the dig str
     * @return the int
     */
    private static int parseDigit(String digStr) {

        int tempInt = -1;

        try {
            tempInt = Integer.parseInt(digStr);
        } catch (NumberFormatException e) {
            return -1; // not a digit or integer
        }

        return tempInt;
    }

    /**
     * Return the 'sum of the constituent digits' if a single digit is doubled -
     * eg 6 is doubled to 12, which is 1 and 2, so return the sum 3.
     * 
     * @param digit
     *            the digit
     * @return the double digit sum
     */
    private static int doubleDigitSum(int digit) {

        // 6 becomes 12, then 1 + 2 = 3. 9 becomes 18, then 1 + 8 = 9.
        digit *= 2;
        if (digit >= 10) {
            final int ten = 10;
            digit = (digit % ten) + (digit / ten);
        }

        return digit;
    }

    /**
     * Calculates if the check digit matches the sum.
     * 
     * Takes the sum, and produces a 'Luhn check digit' which may match the
     * check digit.
     * 
     * @param sum
     *            the sum of all the digits except the 'check digit'
     * @param checkDigit
     *            the check digit
     * @return true, if is Luhn check digit
     */
    private static boolean isLuhnCheckDigit(int sum, int checkDigit) {

        // get remainder and invert (sort of) to get expected check digit
        final int ten = 10;
        final int zero = 0;
        // A sum of 67 expects 3. A sum of 70 gives 10, which wraps to 0.
        int calculated = ten - (sum % ten);
        if (calculated == ten) {
            calculated = zero;
        }

        return calculated == checkDigit;
    }

    /**
     * Checks if is valid expiry month.
     * 
     * @param str
     *            the str
     * @return true, if is valid expiry month
     */
    public static boolean isValidExpiryMonth(String str) {

        // Needs two characters, so "7" fails while "07" passes. Non-numeric text throws
        // NumberFormatException.
        if (str.length() < 2) {
            return false;
        }

        int month = Integer.parseInt(str);
        final int startMonth = 12;
        return month <= startMonth && month >= 1;
    }

    /**
     * Checks if is valid expiry year.
     * 
     * @param str
     *            the str
     * @return true, if is valid expiry year
     */
    public static boolean isValidExpiryYear(String str) {

        if (str.length() < 2) {
            return false;
        }

        int year = Integer.parseInt(str);
        // Compares with the last two digits of the current calendar year, so the current year
        // itself passes.
        String curYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2, 4);
        return year >= Integer.parseInt(curYear);
    }

    /**
     * Checks if expiryDate is in the future.
     * 
     * @param exMonth
     *            the expiry month (01-12)
     * @param exYear
     *            the expiry year (2012 = 12)
     * @return true, if is in future
     */
    public static boolean isExpiryInFuture(String exMonth, String exYear) {

        if (Strings.isBlank(exYear) || Strings.isBlank(exMonth))
            return false;

        // Only the literal "0" is rejected here. Other values are range-checked only by what
        // Calendar accepts.
        if ("0".equals(exMonth))
            return false;

        Calendar today = Calendar.getInstance();

        Calendar expiry = Calendar.getInstance();
        // Two-digit years are taken as 20xx.
        int year = Integer.parseInt(exYear) + 2000;
        expiry.set(Calendar.YEAR, year);
        int month = Integer.parseInt(exMonth) - 1; // zero base
        expiry.set(Calendar.MONTH, month);
        // Only the year and month of the current time are replaced, so the current month still
        // counts as not expired.
        return (expiry.compareTo(today) >= 0);

    }

}

/*
 * Lists the card types. Each ties a lowercase key, which CreditCard stores as cardType, to a label
 * string resource, a card drawable, and the full and prefix patterns from CardPatterns. getValueOf
 * turns a stored key back into a constant.
 */
package com.rensafen.mercari.models.creditcard;

import java.io.Serializable;
import java.util.regex.Pattern;

import uk.mercariapp.mercari.R;

public enum CardType implements Serializable {
    VISA("visa", R.string.card_visa, R.drawable.creditcard_visa,
            CardPatterns.VISA, CardPatterns.VISA_PARTIAL),
    MASTERCARD("mastercard", R.string.card_master, R.drawable.creditcard_master,
            CardPatterns.MASTERCARD, CardPatterns.MASTERCARD_PARTIAL),
    AMEX("american_express", R.string.card_american_express, R.drawable.creditcard_american_express,
            CardPatterns.AMEX, CardPatterns.AMEX_PARTIAL),
    DISCOVER("discover", R.string.card_discover, R.drawable.creditcard_discover,
            CardPatterns.DISCOVER, CardPatterns.DISCOVER_PARTIAL),
    JCB("jcb", R.string.card_jcb, R.drawable.creditcard_jcb,
            CardPatterns.JCB, CardPatterns.JCB_PARTIAL),
    DINERSCLUB("dinersclub", R.string.card_dinersclub, R.drawable.creditcard_dinersclub,
            CardPatterns.DINERSCLUB, CardPatterns.DINERSCLUB_PARTIAL),
    /**
     * UNKNOWN keeps only the digits-only full pattern and no prefix pattern, and INVALID has
     * neither. Readers of fullRegex or typeRegex must therefore handle null.
     */
    UNKNOWN("unknown", R.string.no_card, R.drawable.creditcard_blank,
            CardPatterns.UNKNOWN, null),
    INVALID("invalid", R.string.no_card, R.drawable.creditcard_blank, null, null);

    /**
     * Lookup key compared by getValueOf. It differs from the constant's own name, so the VISA
     * constant has the key "visa".
     */
    final public String name;
    final public int stringResource;
    final public int imageResource;
    final public Pattern fullRegex;
    final public Pattern typeRegex;

    private CardType(String _name, int strRes, int imgRes, Pattern full, Pattern part) {
        name = _name;
        imageResource = imgRes;
        stringResource = strRes;
        fullRegex = full;
        typeRegex = part;
    }

    /**
     * Linear scan using an exact, case-sensitive match. "visa" yields VISA, but "VISA" or null
     * finds nothing and yields INVALID, so the result is never null.
     */
    public static CardType getValueOf(String checkTypeName) {
        for (CardType cardTypes : CardType.values())
            if (cardTypes.name.equals(checkTypeName)) {
                return cardTypes;
            }
        return INVALID;
    }
}

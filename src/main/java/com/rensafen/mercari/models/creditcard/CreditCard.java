/*
 * Holds a saved payment card as display data: masked last digits, expiry split into year and
 * month, and a type key. It can be built from either a JSON object or a PaymentMethod. The display
 * methods resolve the type key through CardType to a label or drawable and combine it with
 * formatted strings for the hidden digits and the expiry. getDisplayCardImage renders that text as
 * HTML with inline drawables found by name.
 */
package com.rensafen.mercari.models.creditcard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.models.PaymentMethod;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class CreditCard implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 末尾表記のけた数 */
    public static final int UNDER_DIGIT = 4;

    public String cardSequenceNo;
    public String cardType;
    public String cardNum;
    public String zipCode;
    public String underFourDigit;
    public String periodYear;
    public String periodMonth;
    public String securityCode;
    /**
     * Defaults to false and is not set by either converter.
     */
    public boolean useLastCard = false;

    /**
     * @return カードのイメージ名文字
     */
    public static String getCardImage(Context context, String cardType) {
        // An unrecognised or null type resolves through INVALID to the no_card string.
        return context.getString(CardType.getValueOf(cardType).stringResource);
    }

    /**
     * Uses the application instance as the context instead of one supplied by the caller.
     */
    @Deprecated
    public Spanned getDisplayCardImage() {
        return getDisplayCardImage(ThisApplication.getInstance());
    }

    /**
     * Joins the label, a space, the hidden-digit text and the expiry text, then parses the result
     * as HTML. Any img tag in that text is resolved by the getter below.
     */
    public Spanned getDisplayCardImage(final Context context) {
        final String cardImage = getCardImage(context, this.cardType);
        String fourDigit = context.getString(R.string.format_hide_digits, this.underFourDigit);
        String thru = context.getString(R.string.format_thru_period, this.periodMonth, this.periodYear);
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable;
                int id;
                // Looks the src up as a drawable resource name in this app's package. Bounds are
                // set to the intrinsic size because an unbounded drawable is drawn with zero size
                // in the span.
                id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                drawable = ContextCompat.getDrawable(context, id);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        };
        return Strings.fromHtmlWith(cardImage + " " + fourDigit + thru, imgGetter, null);
    }

    /**
     * Plain-text variant: the same hidden digits and expiry, without the type label or any HTML.
     */
    public String getDisplayCard(Context context) {
        return context.getString(R.string.format_hide_digits, this.underFourDigit) + context.getString(R.string.format_thru_period, this.periodMonth, this.periodYear);
    }

    public int getImageResource() {
        return CardType.getValueOf(cardType).imageResource;
    }

    /**
     * Emptiness depends only on the type key: a blank cardType counts as null whatever the digits
     * or expiry hold.
     */
    public boolean isNull() {
        return Strings.isBlank(cardType);
    }

    /**
     * Returns null only when object is null.
     */
    public static CreditCard jsonToCreditCard(JSONObject object) {
        if (object != null) {
            CreditCard card = new CreditCard();
            card.cardSequenceNo = JsonUtils.optString(object, "card_sequence_no");
            String underCardNoStr = Strings.lastChars(UNDER_DIGIT, JsonUtils.optString(object, "card_no"));
            // underFourDigit stays null unless the last UNDER_DIGIT characters of card_no are
            // non-blank.
            if (!Strings.isBlank(underCardNoStr)) {
                card.underFourDigit = underCardNoStr;
            }

            String periodStr = JsonUtils.optString(object, "card_expire");
            // The expiry is split year first: the first two characters become periodYear and the
            // rest periodMonth. A non-blank value needs at least two characters, or substring
            // throws.
            if (!Strings.isBlank(periodStr)) {
                card.periodYear = periodStr.substring(0, 2);
                card.periodMonth = periodStr.substring(2);
            }
            card.cardType = JsonUtils.optString(object, "card_name");
            return card;
        }
        return null;
    }

    /**
     * Same mapping as jsonToCreditCard, but read from PaymentMethod getters instead of JSON keys.
     */
    public static CreditCard convertToCreditCard(PaymentMethod paymentMethod) {
        CreditCard card = new CreditCard();
        card.cardSequenceNo = paymentMethod.getCardSequenceNo();
        String underCardNoStr = Strings.lastChars(UNDER_DIGIT, paymentMethod.getCardNo());
        if (!Strings.isBlank(underCardNoStr)) {
            card.underFourDigit = underCardNoStr;
        }

        String periodStr = paymentMethod.getCardExpire();
        if (!Strings.isBlank(periodStr)) {
            card.periodYear = periodStr.substring(0, 2);
            card.periodMonth = periodStr.substring(2);
        }
        card.cardType = paymentMethod.getCardName();
        return card;
    }
}

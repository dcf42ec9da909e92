/*
 * Appends an invitation message, built from the stored invitation code and the formatted ivPoint
 * amount, to share text. The text is returned unchanged when the code is empty, when ivPoint is
 * zero or less, or when the formatted message is empty.
 */
package com.rensafen.mercari.util;

import android.content.Context;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.helper.PriceFormatter;

import uk.mercariapp.mercari.R;

public final class InviteShareText {
    public static String buildShareText(final Context context, final String text) {
        final String invitationCode = CommonPrefs.getString("iv_code");
        if (invitationCode.length() == 0) {
            return text;
        }

        final int ivPoint = MasterCache.getIvPoint();
        if (ivPoint <= 0) {
            return text;
        }

        final String additional = context.getString(
                R.string.message_mercari_share_invitation_code,
                invitationCode,
                PriceFormatter.create().formatAmount(ivPoint));
        if (additional.length() == 0) {
            return text;
        }

        // A single space separates the original text from the appended message.
        return text + " " + additional;
    }
}

/*
 * Reads "yes" in any case as true, otherwise defers to Boolean.parseBoolean; null or empty gives
 * false.
 */
package com.rensafen.mercari.util;

import android.text.TextUtils;

public class BooleanUtils {
    public static boolean parseYesNo(String yesno) {
        if (TextUtils.isEmpty(yesno)) {
            return false;
        }

        final boolean r = yesno.equalsIgnoreCase("yes");
        if (r) {
            return r;
        }
        return Boolean.parseBoolean(yesno);
    }
}

/*
 * Static accessors over two shared boolean preferences: one tracks the user's first follow, the
 * other whether the follow popup was shown.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.CommonPrefs;

public class FirstFollowPrefs {
    private static final String[] keys = { "is_first_follow", "is_show_follow_popup" };

    public static boolean isFirstFollow() {
        return CommonPrefs.getBoolean("is_first_follow");
    }

    public static void markFirstFollow() {
        CommonPrefs.putBoolean("is_first_follow", true);
    }

    public static boolean shouldShowFollowPopup() {
        // True only after markFirstFollow has run and while the popup flag is still unset; nothing
        // in this class sets that flag.
        return CommonPrefs.getBoolean("is_first_follow")
                && !CommonPrefs.getBoolean("is_show_follow_popup");
    }

    public static void clearFirstFollow() {
        CommonPrefs.edit().remove("is_first_follow").commit();
    }

    public static String[] getKeys() {
        return keys;
    }
}

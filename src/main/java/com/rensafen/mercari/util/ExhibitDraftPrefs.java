package com.rensafen.mercari.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;

/**
 * The fields of a listing kept on the device while it is being written ("exhibit_draft"): cleared
 * once the item is listed or the draft is given up, and partly when the category changes.
 */
public class ExhibitDraftPrefs {
    public static final String NAME = "exhibit_draft";

    private static SharedPreferences prefs() {
        return ThisApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}

/*
 * Thin static wrappers over one private SharedPreferences file, which is fetched from the
 * application instance on each call. Writes go through apply(), so they are visible in memory at
 * once and written to disk in the background.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;

public class MasterPrefs {
    public static SharedPreferences getPrefs() {
        return ThisApplication.getInstance().getSharedPreferences(
                "uk.mercariapp.mercari.MASTER_STORE_KEY", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static void setInt(String name, int value) {
        getEditor().putInt(name, value).apply();
    }

    public static int getInt(String name, int defaultValue) {
        return getPrefs().getInt(name, defaultValue);
    }

    public static void setLong(String name, long value) {
        getEditor().putLong(name, value).apply();
    }

    public static long getLong(String name) {
        // Returns 0 for a missing key, so a caller that must tell a missing key from a stored 0
        // has to use hasKey.
        return getPrefs().getLong(name, 0L);
    }

    public static boolean hasKey(String name) {
        return getPrefs().contains(name);
    }

    public static void remove(String name) {
        getPrefs().edit().remove(name).apply();
    }
}

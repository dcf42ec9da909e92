/*
 * Keeps the FCM registration token and a sent-to-server flag in the private "gcm" preferences,
 * each stamped with the app versionCode at write time. Readers treat a value stamped with another
 * versionCode as absent, so after an app update getToken returns empty and isRegistrationSent
 * returns false. Every accessor goes through getPreferences, which may first wipe the whole file.
 */
package com.rensafen.mercari.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Token preference data (registration token, appVersion, resister flag).
 */
public class TokenPrefs {
    /**
     * Returns an empty string, never null, when no token is stored or it was stored under another
     * versionCode.
     */
    public static String getToken(Context c) {
        SharedPreferences gcmPrefs = getPreferences(c);
        String registrationId = gcmPrefs.getString("pref_registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // A missing version reads as Integer.MIN_VALUE, which no positive versionCode equals, so
        // the token is then treated as absent.
        int registeredVersion = gcmPrefs.getInt("pref_app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(c);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    public static void saveToken(Context c, String registrationId) {
        SharedPreferences gcmPrefs = getPreferences(c);
        int appVersion = getAppVersion(c);
        SharedPreferences.Editor editor = gcmPrefs.edit();
        editor.putString("pref_registration_id", registrationId);
        editor.putInt("pref_app_version", appVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getToken already sees the new value.
        editor.apply();
    }

    public static void saveRegistrationSent(Context c, boolean sent) {
        SharedPreferences gcmPrefs = getPreferences(c);
        int appVersion = getAppVersion(c);
        SharedPreferences.Editor editor = gcmPrefs.edit();
        editor.putBoolean("pref_is_send_register_token", sent);
        editor.putInt("pref_app_version_register_token", appVersion);
        editor.apply();
    }

    /**
     * Example: a flag saved as true under versionCode 3000 reads false after an update to 3001,
     * until saveRegistrationSent(true) runs again.
     */
    public static boolean isRegistrationSent(Context c) {
        SharedPreferences gcmPrefs = getPreferences(c);
        boolean isSent = gcmPrefs.getBoolean(
                "pref_is_send_register_token",
                false);
        if (!isSent) {
            return isSent;
        }

        int registeredVersion = gcmPrefs.getInt(
                "pref_app_version_register_token",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(c);
        return registeredVersion == currentVersion;
    }

    private static int getAppVersion(Context context) {
        // Throws RuntimeException if the package manager cannot find this app's own package.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getPreferences(Context c) {
        SharedPreferences gcmPrefs = c.getSharedPreferences(
                "gcm",
                Context.MODE_PRIVATE);

        // Clear preferences saved with an older version code
        int savedVersion = gcmPrefs.getInt(
                "pref_app_version_register_token",
                Integer.MAX_VALUE);
        // A stored value below 2704 wipes the whole "gcm" file. A missing key reads as
        // Integer.MAX_VALUE, so the file is kept until saveRegistrationSent writes the key.
        if (savedVersion < 2704) {

            // commit writes the wipe to disk synchronously before returning.
            gcmPrefs.edit()
                    .clear()
                    .commit();

        }

        return gcmPrefs;
    }

}

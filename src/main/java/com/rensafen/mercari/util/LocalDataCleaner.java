package com.rensafen.mercari.util;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.data.DatabaseManager;

/**
 * Forgets what the app keeps on the device about the user, when the account is closed: the common
 * preferences, the cached API lists and the memory and image caches.
 */
public final class LocalDataCleaner {

    private LocalDataCleaner() {
    }

    public static void clear() {
        CommonPrefs.clearAll();
        DatabaseManager.clearAll();
        ThisApplication.getInstance().clearCaches();
    }
}

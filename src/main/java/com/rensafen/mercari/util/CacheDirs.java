/*
 * Resolves the app's cache and files directories and the folder for cached bitmaps. The bitmap
 * folder is in the internal or the external cache, chosen by a boolean stored in CommonPrefs
 * (internal by default) and by whether external storage is mounted. getBitmapCacheDir reads that
 * preference on each call, so setUsingInternalStorage affects later calls. clearBitmapCache
 * deletes whichever folder the preference currently points at.
 */
package com.rensafen.mercari.util;

import com.rensafen.mercari.ThisApplication;

import java.io.File;

/**
 * キャッシュディレクトリのファイルオブジェクトを取得する。
 */
public abstract class CacheDirs {

    /**
     * Filled on the first getCacheDir call and reused by every later call.
     */
    private static File cacheDir;

    public static File getCacheDir() {
        if (cacheDir == null) {
            cacheDir = ThisApplication.getInstance().getCacheDir();
        }
        return cacheDir;
    }

    public static boolean isUsingInternalStorage() {
        return CommonPrefs.getBooleanOrDefault("pref_is_using_internal_storage", true);
    }

    public static void setUsingInternalStorage(boolean useInternalStorage) {
        CommonPrefs.putBoolean("pref_is_using_internal_storage", useInternalStorage);
    }

    public static File getBitmapCacheDir() {
        return getBitmapDir(isUsingInternalStorage());
    }

    public static File getBitmapDir(boolean useInternalStorage) {
        File cacheDir;
        // Without mounted external storage the internal cache is used whatever the flag says.
        if (!DeviceInfo.isExternalStorageMounted()) {
            cacheDir = ThisApplication.getInstance().getCacheDir();
        } else {
            if (!useInternalStorage) {
                cacheDir = ThisApplication.getInstance().getExternalCacheDir();
            } else {
                cacheDir = ThisApplication.getInstance().getCacheDir();
            }
        }
        // Only the File object is built here; this method does not create the directory.
        return new File(cacheDir, "cached_bitmaps");
    }

    public static File getFilesDir() {
        return ThisApplication.getInstance().getFilesDir();
    }

    public static void clearBitmapCache() {
        FileIo.deleteDirectory(CacheDirs.getBitmapCacheDir(), false);
    }
}

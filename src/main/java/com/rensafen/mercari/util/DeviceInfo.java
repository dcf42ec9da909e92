/*
 * Gathers facts about the device and app (display, version, build fields, storage space, telephony
 * and Wi-Fi state), makes per-install and hashed device IDs, and changes the app locale, all
 * through static calls on the application instance or a Context passed in. getDeviceInfo and
 * getUserAgent both build on getVersionCode, so a failed package lookup shows up in both as -1.
 * getOrCreateInstallId depends on getStorageDirectory, whose choice of directory turns on the
 * external-write permission. If that permission changes, a different directory and file are used,
 * so a new ID may be created.
 */
package com.rensafen.mercari.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds no state; every member is static.
 */
public class DeviceInfo {
    public static float getDensity() {
        return ThisApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    @SuppressLint("NewApi")
    public static Point getScreenSize() {
        // getSize fills the Point with the default display's width and height in pixels.
        WindowManager wm = ((WindowManager) ThisApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
        final Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getVersionCode() {
        try {
            // Looks up a fixed package name, not the running context's own name. A failed lookup
            // gives -1, which getDeviceInfo and getUserAgent pass on unchanged.
            PackageInfo pInfo = ThisApplication.getInstance().getPackageManager().getPackageInfo("uk.mercariapp.mercari", PackageManager.GET_ACTIVITIES);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            // On lookup failure the error is logged and the initial value is returned, so callers
            // never see the exception.
            PackageInfo pi = ThisApplication.getInstance().getPackageManager().getPackageInfo("uk.mercariapp.mercari", PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.wtfWithThrowable("Common", "can't get package info", e);
        }
        return versionName;
    }

    public static JSONObject getDeviceInfo() {
        JSONObject data = new JSONObject();

        // Build identifiers and the app version code go at the top level, and OS version fields
        // are nested under "sdk".
        JsonUtils.putOpt(data, "manufacturer", Build.MANUFACTURER);
        JsonUtils.putOpt(data, "model", Build.MODEL);
        JsonUtils.putOpt(data, "product", Build.PRODUCT);
        JsonUtils.putOpt(data, "brand", Build.BRAND);
        JsonUtils.putOpt(data, "version", Integer.valueOf(getVersionCode()));

        JSONObject sdk = new JSONObject();
        JsonUtils.putOpt(sdk, "release", Build.VERSION.RELEASE);
        JsonUtils.putOpt(sdk, "incremental", Build.VERSION.INCREMENTAL);
        JsonUtils.putOpt(sdk, "codename", Build.VERSION.CODENAME);
        JsonUtils.putOpt(sdk, "sdk_int", Integer.valueOf(Build.VERSION.SDK_INT));
        JsonUtils.putOpt(data, "sdk", sdk);

        return data;
    }

    public static String getUserAgent() {
        // Shape, traced with version code 120, SDK 28, language "en" and release "9":
        // "<prefix>/120 (Android 28; en; ABI,ABI2; MANUFACTURER MODEL Build/9) DB/12".
        return new StringBuffer()
                .append("Marketplace_r/").append(getVersionCode())
                .append(" (")
                .append("Android ").append(Build.VERSION.SDK_INT).append(";")
                .append(" ").append(Locale.getDefault().getLanguage()).append(";")
                .append(" ").append(Build.CPU_ABI).append(",").append(Build.CPU_ABI2).append(";")
                .append(" ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append(" ").append("Build/").append(Build.VERSION.RELEASE)
                .append(")")
                .append(" ").append("DB/").append(12)
                .toString();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    public static boolean hasCameraFeature() {
        return ThisApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasAutofocusFeature() {
        return ThisApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    public static boolean hasFlashFeature() {
        return ThisApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean isExternalStorageMounted() {

        // Only MEDIA_MOUNTED counts, so a read-only mount or any other state gives false.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    public static int getDataAvailableKb() {
        return getAvailableKb(Environment.getDataDirectory());
    }

    public static int getExternalAvailableKb() {
        return getAvailableKb(Environment.getExternalStorageDirectory());
    }

    public static int getAvailableKb(File dir) {
        StatFs stat = new StatFs(dir.getAbsolutePath());
        // Bytes are block size times free blocks, computed in float, then divided by 1024 and
        // truncated. For example, 4096-byte blocks × 1000 free gives 4000 KB. Java saturates a
        // float above int range to Integer.MAX_VALUE on the cast.
        float usableSize = (float) stat.getBlockSize() * stat.getAvailableBlocks();
        return (int) (usableSize / 1024);
    }

    /**
     * device IDのハッシュ値を取得する。
     * READ_PHONE_STATEの権限が無い場合やdevice IDが取得できない場合はnullを返す。
     *
     * @param context Context
     * @return String
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceIdHash(Context context) {
        // The permission is checked before TelephonyManager is touched, so getDeviceId is only
        // reached once the permission is held.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            return null;
        }

        String ret;
        try {
            // Hashes the ID's bytes in the platform default charset. The raw ID is never returned,
            // even when hashing fails.
            ret = HashUtil.hash(HashUtil.DigestAlgorithm.SHA256, deviceId.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // device IDのハッシュ化に失敗してもIDを返さないようにする
            ret = null;
        }

        return ret;
    }

    /**
     * Android IDを取得する。
     *
     * @param context Context
     * @return String
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * このapp固有のID（インストールID）を取得する
     * <ul>
     * <li>初回に生成＆保存し、以降は保存済みのIDを返す</li>
     * <li>外部ストレージの書き込み権限があれば外部ストレージを使う</li>
     * <li>外部ストレージの書き込み権限が無い場合は、{@link Context#getFilesDir()}以下の指定されたディレクトリ以下に保存する</li>
     * </ul>
     *
     * @param context   Context
     * @param directory 保存ディレクトリの{@link File#getPath()}以下のpath
     * @param fileName  IDを保存するファイルのnameかpath
     * @return this app 固有のインストールID。ストレージが利用できない場合はnull
     */
    synchronized public static String getOrCreateInstallId(Context context, String directory, String fileName) {
        // If no usable directory can be found, the result is null and no file is read or written.
        File baseDir = getStorageDirectory(context, directory);
        if (baseDir == null) {
            return null;
        }

        File installIdFile = new File(baseDir, fileName);

        String installId;
        try {
            // An existing file's content is returned as read, without checks. Otherwise a random
            // UUID is written and then returned. If the write throws, null is returned and the
            // next call makes a fresh UUID. Class-level synchronization keeps two concurrent first
            // calls in this process from each writing their own ID.
            if (installIdFile.exists()) {
                installId = FileIo.readFileToString(installIdFile);
            } else {
                installId = UUID.randomUUID().toString();
                FileIo.writeString(installIdFile, installId);
            }
        } catch (IOException e) {
            installId = null;
        }
        return installId;
    }

    /**
     * 外部ディレクトリの書き込み権限があれば外部/パブリック、なければ内部ディレクトリ以下の指定された{@code directory}ディレクトリを返す。
     *
     * @param context   Context
     * @param directory {@link File#getPath()}以下のpath。
     * @return 外部/パブリックまたは内部ディレクトリ以下の指定されたディレクトリ。ストレージが利用できない場合はnull
     */
    public static File getStorageDirectory(Context context, String directory) {
        // Without external-write permission, the directory under the app's internal files dir is
        // used, and it must exist or be created, else null.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File dir = new File(context.getFilesDir(), directory);
            return StorageUtil.ensureDirectory(dir) ? dir : null;
        }
        // With the permission, the public directory is tried first, then the same subdirectory
        // under the external storage root. Null means both failed.
        File dir = getPublicStorageDirectory(directory);
        if (dir == null) {
            dir = StorageUtil.ensureExternalDirectory(directory) ? new File(Environment.getExternalStorageDirectory(), directory) : null;
        }

        return dir;
    }

    private static File getPublicStorageDirectory(String appSubDirectoryName) {
        // Null when StorageUtil gives no public directory. The subdirectory must then exist or be
        // created for a non-null result.
        File dir = StorageUtil.getPublicDirectory();
        if (dir == null) {
            return null;
        }

        dir = new File(dir, appSubDirectoryName);
        return StorageUtil.ensureDirectory(dir) ? dir : null;
    }

    public static boolean isSdkAtLeast16() {
        // Each isSdkAtLeast method compares the running SDK_INT with one platform version code,
        // inclusive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSdkAtLeast23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSdkAtLeast24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * このdevice の wifi のオンオフを取得する
     *
     * @return true -> wifi on false -> wifi off
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports the keyguard's restricted input mode rather than a separate lock query.
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * localeをUKに変更する
     *
     * @param context application context
     */
    public static void setLocaleUk(Context context) {
        Locale locale = Locale.UK;
        setLocale(context, locale);
    }

    /**
     * localeを変更する
     *
     * @param context application context
     */
    public static void setLocale(Context context, Locale locale) {
        // Changes the context's current Configuration object in place, then pushes it back with
        // the current display metrics, so only that context's Resources take the new locale.
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}

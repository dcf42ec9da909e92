/*
 * Gathers app and device details into one lazily created instance and returns them as a map for
 * shared request data. The four values are read when getInstance first builds the object and then
 * stay fixed. toMap builds a fresh map on each call, so callers may change it without touching the
 * instance.
 */
package com.rensafen.mercari.models;

import android.os.Build;

import java.util.HashMap;

/**
 * 端末・アプリの共通情報モデルクラス(Singleton).
 */
public class DeviceInfo {

    /** 共通情報モデルClassのシングルトンインスタンス. */
    private static DeviceInfo instance = null;

    /**
     * The utility class has the same simple name as this class, so it is written fully qualified.
     */
    private final String appVersion = com.rensafen.mercari.util.DeviceInfo.getVersionName();
    private final String osVersion = Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK_INT;
    private final int appVersionCode = com.rensafen.mercari.util.DeviceInfo.getVersionCode();
    private final String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * DeviceInfo.
     */
    private DeviceInfo() {
    }

    /**
     * DeviceInfo Class の インスタンスを取得する.
     * @return DeviceInfo Class のインスタンス.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * 共通データに含める情報を取得します.
     *
     * @return Map 共通データ に含める情報
     */
    public HashMap<String, String> toMap() {

        final HashMap<String, String> map = new HashMap<>();
        map.put("platform", "Android");
        map.put("app_version", appVersion);
        map.put("app_version_code", String.valueOf(appVersionCode));
        map.put("os_version", osVersion);
        map.put("device_model", deviceModel);

        return map;
    }

}

package com.rensafen.mercari.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.sizefilter.FirstFollowPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリケーションの設定値の読み書きを行うユーティリティクラスです。
 */
@Deprecated
public class CommonPrefs {
  public static SharedPreferences.Editor edit() {
    return prefs().edit();
  }

  /**
   * @return 共通設定
   */
  @Deprecated
  public static SharedPreferences prefs() {
    // Fetched on every call; the platform caches SharedPreferences by name, so this returns the
    // same instance.
    return ThisApplication.getInstance().getSharedPreferences("common_pref", Context.MODE_PRIVATE);
  }

  /**
   * @param key
   *   Key string (must not be null)
   * @return  文字列の値（キーが存在しない場合 ""）
   */
  public static String getString(String key) {
    return prefs().getString(key, "");
  }

  /**
   * int型の値を取得する
   * @param key キー
   * @return   int型の値、もしくはデータがない場合初期値0
   */
  public static int getInt(String key) {
    return prefs().getInt(key, 0);
  }

  /**
   * long型の値を取得する
   * @param key キー
   * @return   long型の値、もしくはデータがない場合初期値0
   */
  public static long getLong(String key) {
    return prefs().getLong(key, 0);
  }

  /**
   * boolean型の値を取得する
   * @param key キー
   * @return 保存された値（キーが存在しない場合 false）
   */
  public static boolean getBoolean(String key) {
    return getBooleanOrDefault(key, false);
  }

  public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
    return prefs().getBoolean(key, defaultValue);
  }

  /**
   * boolean型の値を保存する
   * @param key キー
   * @param value 保存するboolean型の値
   */
  public static void putBoolean(String key, boolean value) {
    // apply writes to disk asynchronously, but a read right afterwards already sees the new value.
    edit().putBoolean(key, value).apply();
  }

  /**
   * int型の値を保存する
   * @param key キー
   * @param value 保存するint型の値
   */
  public static void putInt(String key, int value) {
    edit().putInt(key, value).apply();
  }

  /**
   * long型の値を保存する
   * @param key キー
   * @param value 保存するlong型の値
   */
  public static void putLong(String key, long value) {
    edit().putLong(key, value).apply();
  }

  /**
   * String型の値を保存する
   * @param key キー
   * @param value 保存するString型の値
   */
  public static void putString(String key, String value) {
    edit().putString(key, value).apply();
  }

  /**
   * CommonPrefsに保存されているデータをすべて削除します。
   */
  public static void clearAll() {
    // commit blocks until the clear is written, unlike the apply used by the put methods.
    edit().clear().commit();
  }

  /**
   * 特定のboolean値とtracking_stateの値を保持しつつSharedPreferencesの値をリフレッシュします
   */
  public static void refreshTrackingState() {
    // Keeps these flags, the FirstFollowPrefs keys and every "tracking_state?" key, clears
    // everything else and writes the kept values back as booleans. A missing flag comes back as
    // false.
    final String[] defaultBooleans = new String[]{
            "is_first_launch",
            "is_first_purchase",
            "is_first_exhibit",
            "pref_side_over_guide",
            "is_first_product_view"
    };
    Map<String, Boolean> latestBooleansMap = new HashMap<String, Boolean>();
    for (String key : defaultBooleans) {
      latestBooleansMap.put(key, getBoolean(key));
    }
    // This runs before the FirstFollowPrefs keys are read, so the cleared values are the ones
    // kept.
    if (FirstFollowPrefs.shouldShowFollowPopup()) {
      FirstFollowPrefs.clearFirstFollow();
    }
    for (String key : FirstFollowPrefs.getKeys()) {
      latestBooleansMap.put(key, getBoolean(key));
    }

    Map<String, ?> prefsMap = prefs().getAll();

    for (String key : prefsMap.keySet()) {
      if (key.startsWith("tracking_state?")) {
        // The cast requires every "tracking_state?" value to be a Boolean; any other type throws
        // ClassCastException.
        latestBooleansMap.put(key, (Boolean) prefsMap.get(key));
      }
    }
    // Every key not captured in latestBooleansMap is lost here.
    clearAll();

    for (String key : latestBooleansMap.keySet()) {
      putBoolean(key, latestBooleansMap.get(key));
    }
  }

  /**
   * 保存されている指定のデータを削除する
   * @param key
   *   Key string (must not be null)
   */
  public static void remove(String key) {
    prefs().edit().remove(key).apply();
  }
}

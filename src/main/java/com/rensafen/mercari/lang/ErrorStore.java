/*
 * Persists failed error reports as a JSON array string in a private SharedPreferences file, so
 * they can be resent later. Writers go through queueRetry, which sets the next retry_count and
 * appends; drainErrors returns the whole array and resets it to empty. Both the append and the
 * drain hold LOCK across their read and write, so a report appended by one thread is not lost to a
 * drain on another. A report sent for the first time gets a header and a retry_count of 1; each
 * later failure adds 1, and reports past 10 are dropped.
 */
package com.rensafen.mercari.lang;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorStore {
    private static final String KEY_ERRORS = "errors";
    private static final Object LOCK = new Object();

    private static SharedPreferences prefs() {
        return ThisApplication.getInstance().getSharedPreferences("uk.mercariapp.mercari.ERROR_STORE_KEY", Context.MODE_PRIVATE);
    }

    /**
     * エラーを全部取り出して配列で返す。同時に全部消す。
     */
    public static JSONArray drainErrors() {
        synchronized (LOCK) {
            JSONArray json = loadErrors();
            // Clearing inside the same lock as the read means an append cannot slip in between and
            // be erased; commit writes synchronously before the lock is released.
            prefs().edit().putString(KEY_ERRORS, "[]").commit();
            return json;
        }
    }

    /**
     * ロギングの配列をprefsから取り出す。
     */
    public static JSONArray loadErrors() {
        String text = prefs().getString(KEY_ERRORS, "[]");
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            // An unparsable stored value reads as an empty array, so the next append overwrites
            // it.
            return new JSONArray();
        }
    }

    public static void reportStoredError(JSONObject obj) {
        String message = JsonUtils.optString(obj, "message");
        int retryCount = JsonUtils.optInt(obj, "retry_count");
        // A report with no stored retry_count reads as 0 here, and first gets the offline header
        // via logError; later retries keep the message exactly as stored.
        if (retryCount == 0) {
            ErrorStore.logError(message, "offline");
        } else {
            ErrorStore.queueRetry(message, retryCount);
        }
    }

    /**
     * エラーのロギングをキューに入れる。
     */
    public static void logError(String message, String type) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The header is the type in brackets, the current local time, and the app storage path
        // under a user-agent label, followed by the original message on its own line.
        String html = "[" + type + "]" + simpleDate.format(new Date()) + "\nuser-agent:" + ThisApplication.getInstance().getStoragePath() + "\n" + message;
        queueRetry(html, 0);
    }

    public static void queueRetry(String message, int retryCount) {
        int v = retryCount + 1;
        // The stored count is retryCount + 1, so logError stores 1, and a report stored with 10
        // that fails again would need 11 and is discarded instead.
        if (v > 10) {
            return;
        }
        JSONObject obj = new JSONObject();
        JsonUtils.putOpt(obj, "message", message);
        JsonUtils.putOpt(obj, "retry_count", Integer.valueOf(v));
        appendError(obj);
    }

    private static void appendError(JSONObject obj) {
        // The load, put and save form a read-modify-write, so the lock keeps concurrent appends
        // from overwriting one another.
        synchronized (LOCK) {
            try {
                JSONArray arr = loadErrors();
                arr.put(obj);
                prefs().edit().putString(KEY_ERRORS, arr.toString()).commit();
            } catch (Exception e) {
                // 保存できない場合に備えて
            } catch (OutOfMemoryError e) {
                // クラッシュするよりはエラーをこわすほうがましなので
            }
        }
    }
}

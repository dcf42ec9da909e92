/*
 * Sends error reports through ApiClient and hands any report that fails to send over to ErrorStore
 * so it can be resent later. reportError wraps raw text as a message object; reportStoredErrors
 * drains everything ErrorStore has saved and resends each entry. On failure, ErrorStore decides
 * whether to store the report again with a higher retry_count.
 */
package com.rensafen.mercari.lang;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorReporter {

    /**
     * ストアされていたエラーを全部送信する
     */
    public static void reportStoredErrors() {
        // Draining empties the store before the sends start, so each entry is sent once per call;
        // an entry that fails again is appended anew by the failure callback.
        JSONArray arr = ErrorStore.drainErrors();
        final int len = arr.length();
        for (int i = 0; i < len; ++i) {
            JSONObject obj = arr.optJSONObject(i);
            // Array elements that are not JSON objects are skipped and are lost, since the store
            // has already been cleared.
            if (obj != null) {
                sendError(obj);
            }
        }
    }

    /**
     * エラーを送信する。
     * 失敗したときはストア、retry_countを+1する。
     */
    public static void reportError(String html) {
        JSONObject obj = new JSONObject();
        JsonUtils.putOpt(obj, "message", html);
        sendError(obj);
    }

    /**
     * 送信する
     */
    public static void sendError(final JSONObject obj) {
        String message = JsonUtils.optString(obj, "message");
        // A blank message is neither sent nor stored.
        if (Strings.isBlank(message)) {
            return;
        }
        ApiClient.post(99, obj, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse success) {
                // 特になにもしない、成功
            }

            @Override
            public void onFailure(ApiFailure failure) {
                // ストアして次回に送信、毎回回数を増やしていく
                ErrorStore.reportStoredError(obj);
            }
        });
    }
}

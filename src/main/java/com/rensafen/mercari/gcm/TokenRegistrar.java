/*
 * Sends an FCM token to the server and tracks success in TokenPrefs. The sent flag is cleared
 * first and set again only by the success callback, so it stays false when there is no access
 * token or the request fails.
 */
package com.rensafen.mercari.gcm;

import android.content.Context;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

public class TokenRegistrar {
    public static void registerToken(final String token, boolean immediate) {
        final Context context = ThisApplication.getInstance()
                .getApplicationContext();
        // Cleared before any check so that an earlier success is never kept for this new token.
        TokenPrefs.saveRegistrationSent(context, false);

        if (Strings.isBlank(ThisApplication.getInstance()
                .getAuth()
                .getAccessToken())) {
            // Without credentials the token is not sent
            return;
        }

        // The full token is logged only when the Debug tag is loggable.
        if (Logger.isLoggable("Debug")) {
            Logger.debug(
                    "Debug",
                    "registerToken token:" + token);
        }

        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "token", token);
        JsonUtils.putOpt(json, "platform", "android");

        // Success marks the token as sent for the current versionCode; failure only logs each
        // ApiError when debug logging is on, leaving the flag false.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse success) {
                TokenPrefs.saveRegistrationSent(context, true);
            }

            @Override
            public void onFailure(ApiFailure res) {
                if (Logger.isLoggable("Debug")) {
                    for (ApiError error : res.getErrors()) {
                        Logger.debug(
                                "Debug",
                                "onRegisterError " + error.getCode() + " " + error.getMessage());
                    }
                }
            }
        };

        ApiClient.post(23, json, callback, immediate);
    }
}

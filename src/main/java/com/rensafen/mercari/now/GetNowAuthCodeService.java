/*
 * Runs on an IntentService worker thread and asks NowAuthService for an auth code. It broadcasts
 * the result to NowResponseReceiver tagged CONFIG_GET_AUTH_CODE, and the receiver then starts the
 * matching ServerPostService call. A fresh code goes out as auth_code; when a token is already
 * held, that access token goes out under refresh_token instead. Rate-limit errors and other
 * failures are only logged, so the chain stops there.
 */
package com.rensafen.mercari.now;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.now.NowAuthService;
import com.rensafen.mercari.lang.Logger;

public class GetNowAuthCodeService extends IntentService {

    private static final String TAG = GetNowAuthCodeService.class.getSimpleName();

    @NonNull
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, GetNowAuthCodeService.class);
    }

    public GetNowAuthCodeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.debug("Debug", "Start " + TAG);

        Intent nextIntent = NowResponseReceiver.createIntent(this, ServerPostService.CONFIG_GET_AUTH_CODE);
        try {
            String authCode = NowAuthService.getAuthCode(this, "YOUR_CLIENT_ID.apps.googleusercontent.com");
            nextIntent.putExtra("auth_code", authCode);
            sendBroadcast(nextIntent);
        } catch (NowAuthService.HaveTokenAlreadyException e) {
            // The receiver checks refresh_token first, so this path leads to a
            // CONFIG_POST_NOW_SERVER post rather than a CONFIG_POST_REFRESH_TOKEN exchange.
            String accessToken = e.getAccessToken();
            nextIntent.putExtra("refresh_token", accessToken);
            sendBroadcast(nextIntent);
        } catch (NowAuthService.TooManyRequestsException e) {
            // Nothing is rescheduled; the retry time is only written to the log.
            Logger.info("Debug", "Next Retry Timestamp Millis : " + e.getNextRetryTimestampMillis());
        } catch (Exception e) {
            // Logged only; no broadcast is sent.
            Logger.info("Debug", "Failed to get auth code : " + e);
        }
    }
}

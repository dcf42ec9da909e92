/*
 * Routes each step of the Now flow by reading the api_config extra of a broadcast and starting the
 * next service. An auth-code result leads to a ServerPostService post. A successful server post
 * leads to a fresh state check. A false state leads to GetNowAuthCodeService, which closes the
 * loop.
 */
package com.rensafen.mercari.now;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.rensafen.mercari.lang.Logger;

public class NowResponseReceiver extends BroadcastReceiver {

    private static final String TAG = NowResponseReceiver.class.getSimpleName();

    @NonNull
    public static Intent createIntent(@NonNull Context context, int apiConfig) {
        Intent intent = new Intent(context, NowResponseReceiver.class);
        intent.putExtra("api_config", apiConfig);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("Debug", "Start " + TAG);

        Intent nextIntent = null;
        // A missing extra gives -1, which matches no case, so nothing is started.
        int callApiConfig = intent.getIntExtra("api_config", -1);
        switch (callApiConfig) {
            case ServerPostService.CONFIG_GET_AUTH_CODE: {
                String authCode = intent.getStringExtra("auth_code");
                String refreshToken = intent.getStringExtra("refresh_token");
                // A refresh token wins over an auth code when both are present. If neither is
                // present, nothing is started.
                if (refreshToken != null) {
                    nextIntent = ServerPostService.createIntent(context, ServerPostService.CONFIG_POST_NOW_SERVER);
                    nextIntent.putExtra("refresh_token", refreshToken);
                } else if (authCode != null) {
                    nextIntent = ServerPostService.createIntent(context, ServerPostService.CONFIG_POST_REFRESH_TOKEN);
                    nextIntent.putExtra("auth_code", authCode);
                }
                break;
            }
            case ServerPostService.CONFIG_POST_NOW_SERVER: {
                nextIntent = ServerPostService.createIntent(context, ServerPostService.CONFIG_GET_NOW_STATE);
                break;
            }
            case ServerPostService.CONFIG_GET_NOW_STATE: {
                // A missing state extra defaults to false and so also triggers a new auth-code
                // request.
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    nextIntent = GetNowAuthCodeService.createIntent(context);
                }
                break;
            }
        }

        if (nextIntent != null) {
            context.startService(nextIntent);
        }
    }
}

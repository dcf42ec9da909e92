/*
 * Posts one of three Now-related requests through ApiClient and reports results back to
 * NowResponseReceiver by broadcast. onHandleIntent builds the JSON parameters from the intent
 * extras for the chosen config. onSuccess then decides whether a broadcast goes out. Failures are
 * ignored, so a failed call ends the chain until AlarmScheduler's next state check.
 */
package com.rensafen.mercari.now;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class ServerPostService extends IntentService implements ApiCallback {
    private static final String TAG = ServerPostService.class.getSimpleName();
    public ServerPostService() {
        super(TAG);
    }

    /**
     * Request selectors carried in the api_config extra and passed to ApiClient.post;
     * NowResponseReceiver switches on the same values.
     */
    public static final int CONFIG_GET_NOW_STATE = 91;
    public static final int CONFIG_POST_REFRESH_TOKEN = 92;
    public static final int CONFIG_POST_NOW_SERVER = 93;
    public static final int CONFIG_GET_AUTH_CODE = 94;

    public static Intent createIntent(Context context, int apiConfig) {
        Intent intent = new Intent(context, ServerPostService.class);
        intent.putExtra("api_config", apiConfig);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int apiConfig = intent.getIntExtra("api_config", -1);
        // -1 is the default when the extra is absent.
        if (apiConfig == -1) {
            return;
        }
        JSONObject parameters = new JSONObject();

        switch (apiConfig) {
            // The state check is posted with an empty parameter object.
            case CONFIG_GET_NOW_STATE: {
                break;
            }
            case CONFIG_POST_REFRESH_TOKEN: {
                String authCode = intent.getStringExtra("auth_code");
                JsonUtils.putOpt(parameters, "auth_code", authCode);
                break;
            }
            case CONFIG_POST_NOW_SERVER: {
                String refreshToken = intent.getStringExtra("refresh_token");
                JsonUtils.putOpt(parameters, "token", refreshToken);
                break;
            }
            // Any other value, including CONFIG_GET_AUTH_CODE, returns without making a request.
            default: {
                return;
            }
        }

        ApiClient.post(apiConfig, parameters, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse successResponse) {
        // The value from getStatusCode selects the branch and becomes the api_config of the
        // broadcast. A value matching none of the cases is still broadcast, carrying no other
        // extras.
        int apiConfig = successResponse.getStatusCode();
        Intent intent = NowResponseReceiver.createIntent(this, apiConfig);
        switch (apiConfig) {
            case CONFIG_GET_NOW_STATE: {
                JSONObject body = successResponse.getBody();
                boolean state = isStatusOk(body.optJSONObject("data"));
                // A true status ends the chain. Only a false status is broadcast, which makes the
                // receiver request a new auth code.
                if (state) return;
                intent.putExtra("state", state);
                break;
            }
            case CONFIG_POST_REFRESH_TOKEN: {
                // A successful token exchange is never broadcast, so the flow stops here.
                return;
            }
            case CONFIG_POST_NOW_SERVER: {
                JSONObject body = successResponse.getBody();
                boolean state = isStatusOk(body.optJSONObject("data"));
                // Only a true status is broadcast, which makes the receiver start another state
                // check.
                if (!state) return;
                break;
            }
        }

        sendBroadcast(intent);
    }

    /**
     * Null data, or data without a status field, both count as false.
     */
    boolean isStatusOk(JSONObject data) {
        if (data == null) {
            return false;
        }
        return data.optBoolean("status");
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // do nothing
    }
}

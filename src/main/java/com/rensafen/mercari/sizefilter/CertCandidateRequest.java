/*
 * Posts the device's push token and device info to API endpoint 89. On success it sets a shared
 * preference flag marking the candidate as sent; on failure the flag is left unchanged.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Context;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.params.DeviceInfoHelper;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class CertCandidateRequest implements ApiCallback {

    public void send(Context context) {
        JSONObject params = buildRequestBody(context);
        ApiClient.post(89, params, this);
    }

    JSONObject buildRequestBody(Context context) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "gcm_id", TokenPrefs.getToken(context));
        DeviceInfoHelper.addDeviceInfo(params);
        return params;
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Only a successful response sets the flag, and nothing in this class clears it.
        CommonPrefs.putBoolean("is_send_new_iv_cert_candidate", true);
    }

    @Override
    public void onFailure(ApiFailure failure) {
    }
}

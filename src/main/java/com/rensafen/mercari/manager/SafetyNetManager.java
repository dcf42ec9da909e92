/*
 * Runs a SafetyNet attestation and reports the decoded result to one registered callback. attest
 * checks Play Services availability, builds a nonce of 24 random bytes followed by a body, and
 * sends it together with the API key. Success and failure arrive through listeners bound to the
 * activity. On success, the JWS result is parsed and its payload is handed to onSuccess as a
 * JSONObject; parse errors, unavailability and API failures go to onError with a "SafetynetError"
 * prefix. reset drops both the callback and the requested flag.
 */
package com.rensafen.mercari.manager;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.rensafen.mercari.util.PlayServicesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SafetyNetManager {

    public interface SafetyNetCallback {
        void onSuccess(JSONObject safetyNetResult);
        void onError(String message);
    }

    /**
     * May be null, and every delivery path checks it before calling.
     */
    SafetyNetCallback listener;
    /**
     * Set by attest and cleared by reset; when a result arrives with no callback, only a
     * still-pending request is logged, so a result that comes after reset is dropped silently.
     */
    private boolean attestRequested;

    private byte[] buildNonceRequest(String postBody) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // With the empty body that attest passes, the nonce is just these 24 random bytes.
        final int NONCE_LENGTH = 24;
        // nonce is random bytes followed by the request body.
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);

        try {
            byteStream.write(nonce);
            // getBytes uses the platform default charset.
            byteStream.write(postBody.getBytes());
        } catch (IOException e) {
            return null;
        }

        return byteStream.toByteArray();
    }

    private static final SecureRandom random = new SecureRandom();
    private static final com.google.api.client.extensions.android.json.AndroidJsonFactory jsonFactory = com.google.api.client.extensions.android.json.AndroidJsonFactory.getDefaultInstance();
    /**
     * Splits a compact JWS string and decodes its payload with the Android JSON factory.
     */
    private static final com.google.api.client.json.webtoken.JsonWebSignature.Parser jsonFactoryHelper = new com.google.api.client.json.webtoken.JsonWebSignature.Parser(jsonFactory);

    public SafetyNetManager() {
        // Created once per instance, so every attest call reuses the same two listener objects.
        successListener = (OnSuccessListener<SafetyNetApi.AttestationResponse>) response -> onAttestationSuccess(response);
        failureListener = (OnFailureListener) exception -> onAttestationFailure(exception);
    }

    public void setListener(SafetyNetCallback callback) {
        listener = callback;
    }

    public void reset() {
        listener = null;
        attestRequested = false;
    }

    public void attest(Activity activity) {
        // Set before the availability check, so a request also counts as made when Play Services
        // is unavailable.
        attestRequested = true;

        int errorCode = PlayServicesUtils.getAvailability(activity);
        if (errorCode == ConnectionResult.SUCCESS) {
            byte[] nonce = buildNonceRequest("");

            // Listeners registered with the activity are scoped to it by the Tasks API and are
            // removed when that activity stops.
            SafetyNet.getClient(activity).attest(nonce, activity.getResources().getString(R.string.google_api_key))
                    .addOnSuccessListener(activity, successListener)
                    .addOnFailureListener(activity, failureListener);

        } else {
            // Without a callback, an unavailable Play Services result is dropped.
            if (listener == null) {
                return;
            }
            listener.onError("SafetynetError: " + errorCode);
        }
    }

    private OnSuccessListener<SafetyNetApi.AttestationResponse> successListener;
    private void onAttestationSuccess(SafetyNetApi.AttestationResponse response) {
        try {

            String jwsResult = response.getJwsResult();
            Log.d("SafetyNetManager", "Success! SafetyNet result received\n");

            if (listener != null) {
                // A result that fails to parse is reported through onError.
                com.google.api.client.json.webtoken.JsonWebSignature jws = jsonFactoryHelper.parse(jwsResult);
                // The parsed payload is written back to JSON text and read again as an org.json
                // object for the callback.
                JSONObject responseJson = new JSONObject(jsonFactory.toString(jws.getPayload()));
                listener.onSuccess(responseJson);
            } else if (attestRequested){
                // A result arrived for a request that was made, but no callback is set.
                Crashlytics.logException(new IllegalStateException("SafetyNetManager error"));
            }


        } catch (JSONException | IOException e) {
            // the result is reported as an error when it cannot be parsed
            if (listener != null) {
                listener.onError("SafetynetError: " + e.getMessage());
            }
        }
    }

    private OnFailureListener failureListener;
    private void onAttestationFailure(Exception exception) {
        String errorMessage = "";
        if (exception instanceof ApiException){
            ApiException apiEx = (ApiException) exception;
            // For ApiException, the readable status-code name is included alongside the message.
            errorMessage = "SafetynetError: " + CommonStatusCodes.getStatusCodeString(apiEx.getStatusCode()) + ": " + apiEx.getMessage();
        } else {
            errorMessage = "SafetynetError: " + exception.getMessage();
        }
        Log.d("SafetyNetManager", errorMessage);

        try {
            // Anything the callback's onError throws is swallowed here.
            if (listener == null) return;
            listener.onError(errorMessage);
        }
        catch (Exception _e) {
        }

    }
}

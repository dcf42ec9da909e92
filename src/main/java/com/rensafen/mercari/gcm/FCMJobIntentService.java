/*
 * Registers the device's FCM token on a background job: enqueueRegistration packs optional
 * ready-made tokens into an Intent, and onHandleWork hands one token to Appboy push registration
 * and then saves a token, sends it to the server and subscribes to the topics. A token missing
 * from the Intent is fetched from FirebaseInstanceId, as happens when onTokenRefresh passes null
 * for both. Each of the two steps catches and logs its own exceptions, so a failure in the first
 * does not stop the second.
 */
package com.rensafen.mercari.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

/**
 * A background job that retrieves the FCM token, registers it with Braze and
 * the server, and subscribes to the topics.
 */
public class FCMJobIntentService extends JobIntentService {
    /**
     * Topic names that subscribeTopics joins, one call per entry.
     */
    private final static String[] topics = {"global"};

    public static void enqueueRegistration(Context context, String rawToken, String brazeToken) {
        // Every enqueue uses the same job id for this class, as JobIntentService expects; null
        // extras are read back as null.
        enqueueWork(context, FCMJobIntentService.class, 1000,
                new Intent().putExtra("RAW_TOKEN_KEY", rawToken).putExtra("BRAZE_TOKEN_KEY", brazeToken));
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        registerWithBraze(intent);
        refreshToken(intent);
    }

    private void registerWithBraze(Intent intent) {
        try {
            String registrationToken = intent.getStringExtra("BRAZE_TOKEN_KEY");
            if (registrationToken == null) {
                timber.log.Timber.d("Register senderId with braze: %s", String.valueOf("YOUR_FCM_SENDER_ID"));
                // Blocks until the token is returned, which is acceptable because onHandleWork
                // runs off the main thread.
                registrationToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
            }
            timber.log.Timber.d("Register token with braze: %s", String.valueOf(registrationToken));
            com.appboy.Appboy.getInstance(getApplicationContext()).registerAppboyPushMessages(registrationToken);
        } catch (final Exception e) {
            timber.log.Timber.e(e, "Exception while registering Firebase token with Braze.");
        }
    }

    private void refreshToken(Intent intent) {
        try {
            final String token;
            // Get updated InstanceID token.
            String registrationToken = intent.getStringExtra("RAW_TOKEN_KEY");
            if (registrationToken == null) {
                registrationToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
            }
            token = registrationToken;

            // If saving or sending throws, the later steps in this try are skipped and only the
            // catch's log line remains.
            TokenPrefs.saveToken(getApplicationContext(), token);
            sendTokenToServer(token);
            subscribeTopics();
        } catch (Exception e) {
            timber.log.Timber.e(e, "Failed to complete token refresh");
        }
    }

    /**
     * Sends the registration token to our server.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        TokenRegistrar.registerToken(token, false);
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "token", token);
        ApiClient.post(49, params, null, false);
    }

    private void subscribeTopics() {
        for (String topic : topics) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
        }
    }
}

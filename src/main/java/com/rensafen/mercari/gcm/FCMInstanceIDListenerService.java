package com.rensafen.mercari.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Handler for generation of an FCM token. This service is automatically called
 * on
 * receipt of a new FCM token.
 */
public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * Called when the FCM token changes; the work is handed to a background job.
     */
    @Override
    public void onTokenRefresh() {
        timber.log.Timber.d(
                "onTokenRefresh - before on thread: %s",
                String.valueOf(Thread.currentThread()
                        .getName()));
        // Both tokens are null, so the job fetches the current token from FirebaseInstanceId
        // itself.
        FCMJobIntentService.enqueueRegistration(getApplicationContext(), null, null);
    }
}

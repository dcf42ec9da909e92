/*
 * Base activity that makes sure a push token is registered, checked again on every resume.
 * doGCMRegister first checks Google Play services. When they are unavailable, it shows either the
 * platform's fix-it dialog or a dialog that sends the user to the store or closes the screen. When
 * they are present, it starts token registration if no token is stored, or sends a stored token
 * that has not been sent yet.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rensafen.mercari.gcm.FCMJobIntentService;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.gcm.TokenRegistrar;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class GCMActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, so holding it does not keep this activity
        // alive.
        mContext = getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doGCMRegister();
    }

    public void doGCMRegister() {
        if (!checkPlayServices()) {
            return;
        }
        Context appContext = getApplicationContext();
        String registrationToken = TokenPrefs.getToken(appContext);
        if (Strings.isBlank(registrationToken)) {
            FCMJobIntentService.enqueueRegistration(getApplicationContext(),null,null);
        } else if (!TokenPrefs.isRegistrationSent(appContext)) {
            TokenRegistrar.registerToken(registrationToken, true);
        }
    }
    /**
     * Google Play Serviceをサポートしているか検査するメソッド
     *
     * @return 利用可能な場合に true、それ以外は false が返ります
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability =  GoogleApiAvailability.getInstance();
        // Google Play Serviceが利用可能か((status=0)=ConnectionResult.Success)
        int status =  apiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            // 利用不能な場合で、それが解消可能な場合
            if ( apiAvailability.isUserResolvableError(status)) {
                // The platform dialog offers the user's own fix, such as updating or enabling the
                // services.
                GoogleApiAvailability.getInstance().getErrorDialog(this,
                        status, 9000).show();
            } else {
                showDownLoadDialog();
            }
            // Both failure paths return false, so doGCMRegister stops without touching the token.
            return false;
        }
        return true;
    }

    private void showDownLoadDialog(){
        String notFoundGooglePlay = getString(R.string.error_not_find_google_play_service);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(notFoundGooglePlay);
        builder.setPositiveButton(R.string.btn_update, (dialog, which) ->{
            goStore();
            finish();
        });
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            finish();
        });
        // Back cannot dismiss the dialog, and each button closes this activity.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void goStore(){
        // Opens the store listing of Google Play services through an ACTION_VIEW intent.
        Uri uri = Uri.parse("market://details?id=com.google.android.gms");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}

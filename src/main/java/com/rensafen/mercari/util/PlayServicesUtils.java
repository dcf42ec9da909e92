package com.rensafen.mercari.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Whether Google Play services can be used, and the dialog that helps the user fix it.
 */
public final class PlayServicesUtils {

    private PlayServicesUtils() {
    }

    /**
     * A {@link ConnectionResult} code; SUCCESS when the services are usable.
     */
    public static int getAvailability(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * The services' own dialog when the user can resolve the error, else a toast with message.
     */
    public static void showErrorDialog(Activity activity, int errorCode, int requestCode, String message) {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final Dialog dialog = availability.isUserResolvableError(errorCode)
                ? availability.getErrorDialog(activity, errorCode, requestCode) : null;
        if (dialog != null) {
            dialog.show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}

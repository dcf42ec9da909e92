package uk.mercariapp.mercari.host;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a device with Google Play services installed, which the Robolectric host isn't:
 * the services answer that they are available (0, SUCCESS).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}

package uk.mercariapp.mercari.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native libraries, which the Robolectric host doesn't have: Fresco's
 * SoLoader has no native library folder to read there, so its init finds nothing to load.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static boolean loadLibrary(String shortName) {
        return false;
    }
}

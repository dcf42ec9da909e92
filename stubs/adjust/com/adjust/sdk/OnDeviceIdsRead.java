// Stand-in for the Adjust attribution SDK (com.adjust.sdk.OnDeviceIdsRead), which no registry
// here serves. Receives the advertising id.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}

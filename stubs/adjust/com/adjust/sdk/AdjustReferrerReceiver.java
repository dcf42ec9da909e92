// Stand-in for the Adjust attribution SDK (com.adjust.sdk.AdjustReferrerReceiver), which no
// registry here serves. Takes the install referrer broadcast and keeps its referrer.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    static volatile String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        if (value != null) {
            referrer = value;
        }
    }
}

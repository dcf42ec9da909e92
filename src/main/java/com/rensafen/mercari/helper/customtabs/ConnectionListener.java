/*
 * Receives the Custom Tabs client when the service connects, and a notice when it disconnects.
 */
package com.rensafen.mercari.helper.customtabs;

import android.support.customtabs.CustomTabsClient;

public interface ConnectionListener {
    void onServiceDisconnected();

    void onServiceConnected(CustomTabsClient client);
}

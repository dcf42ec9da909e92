/*
 * Forwards Custom Tabs service connect and disconnect events to a listener held only through a
 * weak reference, so the open connection does not keep the listener alive. Once the listener has
 * been collected, both events are ignored.
 */
package com.rensafen.mercari.helper.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ConnectionCallback extends CustomTabsServiceConnection {

    private WeakReference<ConnectionListener> listenerRef;

    public ConnectionCallback(ConnectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        ConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }
}

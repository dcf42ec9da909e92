/*
 * Opens URIs in a Custom Tabs browser and manages a binding to that browser's service. The static
 * launch methods resolve a browser package on each call and hand the URI to a fallback when none
 * is found. bind and unbind manage one service connection; its callbacks, routed through
 * ConnectionCallback, fill or clear the client and notify the state listener. bind does nothing
 * while a client is held, so unbind must run first to rebind.
 */
package com.rensafen.mercari.helper.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

public class CustomTabsLauncher implements ConnectionListener {

    public interface ConnectionStateListener {
        void onConnected();

        void onDisconnected();
    }

    public interface FallbackLauncher {
        void openUri(Activity activity, Uri uri);
    }

    public interface ResultFallback {
        void openUriForResult(Activity activity, Uri uri, int requestCode);
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    private ConnectionStateListener listener;

    public void setConnectionStateListener(ConnectionStateListener listener) {
        this.listener = listener;
    }

    public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackLauncher fallback) {
        String packageName = PackageResolver.resolvePackage(activity);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the intent to the resolved package keeps the link in that browser instead of
            // letting the system choose.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public static void launchForResult(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                       ResultFallback resultFallback, int requestCode) {
        String packageName = PackageResolver.resolvePackage(activity);
        if (packageName == null) {
            if (resultFallback != null) {
                resultFallback.openUriForResult(activity, uri, requestCode);
            }
        } else {
            // The start call is built by hand instead of through launchUrl so the result returns
            // to the activity under requestCode, while the intent's start animation is still
            // applied.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.intent.setData(uri);
            activity.startActivityForResult(customTabsIntent.intent, requestCode, customTabsIntent.startAnimationBundle);
        }
    }

    public void unbind(Activity activity) {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

    public void bind(Activity activity) {
        if (client != null) {
            return;
        }
        String packageName = PackageResolver.resolvePackage(activity);
        if (packageName == null) {
            return;
        }

        // Here the client is still null, so a connection still waiting for its client is released
        // before a new one replaces it.
        if (connection != null) {
            activity.unbindService(connection);
        }
        connection = new ConnectionCallback(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    @Override
    public void onServiceConnected(CustomTabsClient newClient) {
        client = newClient;
        // Asks the browser to warm up as soon as the client arrives.
        client.warmup(0L);
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Only the client and session are cleared. connection is kept so that a later unbind still
        // releases the binding.
        client = null;
        session = null;
        if (listener != null) {
            listener.onDisconnected();
        }
    }
}

/*
 * Fallback that opens the URI's string form in the app's WebActivity when no Custom Tabs browser
 * is available.
 */
package com.rensafen.mercari.helper.customtabs;

import android.app.Activity;
import android.net.Uri;

import com.rensafen.mercari.activity.WebActivity;

public class FallbackOpener implements CustomTabsLauncher.FallbackLauncher {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(WebActivity.createIntent(activity, uri.toString()));
    }
}

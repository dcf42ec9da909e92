package com.rensafen.mercari.webview;

import android.app.Activity;

import com.rensafen.mercari.WebPageListener;

/**
 * The app's web view client for its own pages: bridge calls go to the scheme handler, failed
 * loads show the bundled error page.
 */
public class AppWebViewClient extends MercariWebViewClient {
    public AppWebViewClient(Activity activity, WebPageListener pageListener) {
        super(activity, pageListener);
    }
}

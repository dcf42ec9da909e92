/*
 * Keeps a WebView on one home page: any navigation to a different URL, other than the bundled
 * error page, is stopped and opened in a separate ApiWebActivity instead. The same check runs both
 * when a load is intercepted and when a page starts, so navigations that never reach the override
 * are still redirected. The home URL and the error page fall through to the parent client's
 * handling.
 */
package com.rensafen.mercari.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.activity.ApiWebActivity;

public class ExternalLinkWebViewClient extends MercariWebViewClient {

    private String homeUrl;

    public ExternalLinkWebViewClient(Activity context, WebPageListener pageListener, String homeUrl) {
        super(context, pageListener);
        this.homeUrl = homeUrl;
    }

    /**
     * Opens any URL other than the home URL and the error page in ApiWebActivity
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null
                && !url.equals(homeUrl)
                && !url.equals("file:///android_asset/html/read_error_us.html")) {
            view.stopLoading();
            openExternalUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null
                && !url.equals(homeUrl)
                && !url.equals("file:///android_asset/html/read_error_us.html")) {
            // Stopping first keeps the other page from rendering in this view while the new
            // activity opens.
            view.stopLoading();
            openExternalUrl(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Uses the activity passed to the constructor both to build the intent and to start it.
     */
    public void openExternalUrl(String url) {
        Intent webIntent = ApiWebActivity.buildWebIntent(this.activity, url);
        activity.startActivity(webIntent);
    }

}

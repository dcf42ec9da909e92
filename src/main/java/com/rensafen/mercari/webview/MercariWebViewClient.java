/*
 * Base WebView client that sends custom-scheme links to a WebSchemeHandler, hides the view while a
 * page loads and shows it when loading finishes, and replaces failed page loads with a bundled
 * error page. A hasError flag ties the callbacks together. An error sets it, which makes
 * onPageStarted and onPageFinished skip their work, and it is cleared only when the error page
 * itself starts loading. The page listener hears about starts and finishes only on the path
 * without an error.
 */
package com.rensafen.mercari.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.lang.Logger;

public class MercariWebViewClient extends WebViewClient {

    /**
     * Created in each constructor from the activity; only the second constructor passes an invite
     * listener on to it.
     */
    WebSchemeHandler urlRouter;

    protected Activity activity;

    private WebPageListener pageListener;

    /**
     * Set by either error callback and cleared only in onPageStarted for the error page; while it
     * is set, the start and finish callbacks do nothing.
     */
    private boolean hasError = false;

    public MercariWebViewClient(Activity activity, WebPageListener pageListener) {
        this.activity = activity;
        this.pageListener = pageListener;
        this.urlRouter = new WebSchemeHandler(activity);
    }

    public MercariWebViewClient(Activity activity, WebPageListener pageListener, WebSchemeHandler.InviteListener inviteListener) {
        this.activity = activity;
        this.pageListener = pageListener;
        this.urlRouter = new WebSchemeHandler(activity, inviteListener);
    }

    /**
     * URLs whose scheme contains "mercari" are handed to the scheme handler instead of being loaded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // Any scheme containing "mercari" anywhere counts as a bridge call; returning true stops
        // the WebView from loading that URL itself.
        boolean isBridgeCall = uri.getScheme().matches(".*mercari.*");
        if (isBridgeCall) {
            urlRouter.handleBridgeCall(view, uri);
        }
        return isBridgeCall;
    }

    /**
     * Hides the page, logs the error and shows the bundled error page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources are ignored, so only a failed main page brings up the error
        // page.
        if (!request.isForMainFrame()) {
            return;
        }
        // Setting the flag before the error page loads keeps onPageFinished from making the failed
        // page visible again.
        hasError = true;
        view.setVisibility(View.GONE);
        super.onReceivedError(view, request, error);
        if (Logger.isLoggable("Javascript")) {
            Logger.errorLog("Javascript", "code:" + error.getErrorCode() + ";description:" + error.getDescription() + ";url" + request.getUrl());
        }

        // An SSL handshake failure also clears stored SSL choices and the cache including disk
        // files; any other error clears only the in-memory cache.
        if (error.getErrorCode() == ERROR_FAILED_SSL_HANDSHAKE) {
            view.clearSslPreferences();
            view.clearCache(true);
        } else {
            view.clearCache(false);
        }

        ErrorPageLoader.showErrorPage(view, "file:///android_asset/html/read_error_us.html");
    }

    /**
     * Same handling as the request-based callback above, but without a main-frame check, so every
     * error reported here hides the page and loads the error page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;
        view.setVisibility(View.GONE);
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (Logger.isLoggable("Javascript")) {
            Logger.errorLog("Javascript", "code:" + errorCode + ";description:" + description + ";url" + failingUrl);
        }

        if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
            view.clearSslPreferences();
            view.clearCache(true);
        } else {
            view.clearCache(false);
        }

        ErrorPageLoader.showErrorPage(view, "file:///android_asset/html/read_error_us.html");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The error page clears the flag when it starts, so its own finish gets past this check
        // and makes the view visible.
        if (hasError) {
            return;
        }

        super.onPageFinished(view, url);

        view.setVisibility(View.VISIBLE);
        view.requestFocus(View.FOCUS_DOWN);

        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the error page clears the flag; any other page started while the flag is set is
        // ignored.
        if ("file:///android_asset/html/read_error_us.html".equals(url)) {
            hasError = false;
        }

        if (hasError) {
            return;
        }

        String scheme = Uri.parse(url).getScheme();
        String pattern = ".*mercari.*";
        // Bridge-scheme URLs return here and leave the view's visibility and the listener
        // untouched; a URL without a scheme goes on to the normal start handling.
        if (scheme != null && scheme.matches(pattern)) {
            return;
        }

        super.onPageStarted(view, url, favicon);

        // The view stays hidden until onPageFinished shows it, so a half-loaded page is never
        // seen.
        view.setVisibility(View.GONE);

        if (pageListener != null) {
            pageListener.onPageStarted(view, url, favicon);
        }
    }
}

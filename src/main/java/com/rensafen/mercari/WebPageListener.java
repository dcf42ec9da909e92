package com.rensafen.mercari;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.EventListener;

/**
 * Web page lifecycle.
 */
public interface WebPageListener extends EventListener {

    /**
     * Called when a page starts loading.
     *
     * @param view    The web view.
     * @param url     The URL for the page.
     * @param favicon The favicon, if any.
     */
    void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon);

    /**
     * Called when a page has finished loading.
     *
     * @param view The web view.
     * @param url  The URL for the page.
     */
    void onPageFinished(android.webkit.WebView view, String url);
}

/*
 * Implements BaseWebActivity's WebView hooks by routing setup, loading and release through
 * ErrorPageLoader. Subclasses supply the URL scheme handler and the JavaScript bridge, which are
 * installed in that order after the error page loader.
 */
package com.rensafen.mercari.activity.web;

import android.webkit.WebView;

import com.rensafen.mercari.webview.ErrorPageLoader;

import java.util.HashMap;

public abstract class SchemeWebActivity extends BaseWebActivity {

    @Override
    protected void setupWebView(WebView webView) {
        ErrorPageLoader.setUp(webView, this);
        setupSchemeHandler(webView);
        setupJavascriptBridge(webView);
    }

    @Override
    protected void loadUrl(String url) {
        ErrorPageLoader.loadUrl(webView, url);
    }

    @Override
    protected void loadUrlWithHeaders(String url, HashMap<String, String> header) {
        ErrorPageLoader.loadUrlWithHeaders(webView, url, header);
    }

    @Override
    protected void releaseWebView() {
        if (webView != null) {
            ErrorPageLoader.release(webView);
            // Clearing the field makes a repeated release do nothing.
            webView = null;
        }
    }

    protected abstract void setupJavascriptBridge(WebView webView);

    protected abstract void setupSchemeHandler(WebView webView);
}

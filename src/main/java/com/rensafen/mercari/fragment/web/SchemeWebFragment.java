/*
 * Routes WebView setup, loading and release through ErrorPageLoader and leaves settings and client
 * configuration to subclasses. setupWebView attaches the loader before calling configureSettings
 * and then configureClients.
 */
package com.rensafen.mercari.fragment.web;

import android.webkit.WebView;

import com.rensafen.mercari.webview.ErrorPageLoader;

public abstract class SchemeWebFragment extends BaseWebFragment {
    @Override
    protected void setupWebView(WebView webView) {
        // With no activity, setup is skipped entirely and the view stays unconfigured.
        if (getActivity() == null) {
            return;
        }
        ErrorPageLoader.attach(webView, this);
        configureSettings(webView);
        configureClients(webView);
    }

    @Override
    public void loadUrl(String url) {
        ErrorPageLoader.load(webView, url);
    }

    @Override
    protected void releaseWebView() {
        if (webView != null) {
            ErrorPageLoader.release(webView);
            // With the field null, canGoBack returns false and a second release does nothing.
            webView = null;
        }
    }

    /**
     * WebViewの設定を行います
     *
     * @param webView 設定を行うWebView
     */
    protected abstract void configureSettings(WebView webView);

    /**
     * WebViewのクライアントの設定を行います。
     *
     * @param webView 設定を行うWebView
     */
    protected abstract void configureClients(WebView webView);

}

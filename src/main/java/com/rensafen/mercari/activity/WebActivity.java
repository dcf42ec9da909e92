/*
 * Shows a web page inside the app on top of SchemeWebActivity, started through createIntent with a
 * "url" extra. It installs the app's own WebViewClient and WebChromeClient in the superclass's
 * setup hooks and clears the navigation history after pages that UrlUtil.shouldClearHistory
 * accepts.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.rensafen.mercari.activity.web.SchemeWebActivity;
import com.rensafen.mercari.util.UrlUtil;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.MercariWebViewClient;

public class WebActivity extends SchemeWebActivity {
    /**
     * Only the "url" extra is set; the registration screen uses this to open the rule agreement
     * page.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // History is cleared for every finished page that UrlUtil.shouldClearHistory accepts, before the
        // superclass handles the event.
        if (UrlUtil.shouldClearHistory(url)) {
            clearHistory();
        }
        super.onPageFinished(view, url);
    }

    @Override
    protected void setupJavascriptBridge(WebView webView) {
        // This hook installs the WebViewClient, with the activity given for both constructor
        // arguments.
        webView.setWebViewClient(new MercariWebViewClient(this, this));
    }

    @Override
    protected void setupSchemeHandler(WebView webView) {
        // This hook installs the WebChromeClient rather than a scheme handler of its own.
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
    }
}

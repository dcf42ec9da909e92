package com.rensafen.mercari.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.constant.ServerUrls;

/**
 * Helpers for the app's web pages.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * True for the top page of the help centre or of the app's web site, after which going back
     * should not return to the pages before it.
     */
    public static boolean shouldClearHistory(String url) {
        if (url == null) {
            return false;
        }
        final String page = url.split("[?#]")[0];
        return page.equals(ServerUrls.helpCenterUrl) || page.equals(ServerUrls.frontendUrl)
                || page.equals(ServerUrls.frontendUrl + "/");
    }

    /**
     * Loads the page again with the current access token, e.g. after the user signed in.
     */
    public static void reloadWebView(Context context, WebView webView) {
        final String url = webView.getUrl();
        if (url == null) {
            webView.reload();
            return;
        }
        final Uri uri = Uri.parse(url);
        final Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"access_token".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        final String token = ThisApplication.from(context).getAuth().getAccessToken();
        if (token != null && isOwnHost(uri)) {
            builder.appendQueryParameter("access_token", token);
        }
        webView.loadUrl(builder.build().toString());
    }

    /**
     * True if the page is served by the host of the help centre or of the app's web site, or by
     * the server that the system property mercari.api.url points the app at.
     */
    private static boolean isOwnHost(Uri uri) {
        final String host = uri.getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(ServerUrls.frontendUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(ServerUrls.helpCenterUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(System.getProperty("mercari.api.url", "")).getHost()));
    }
}

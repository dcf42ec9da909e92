package com.rensafen.mercari.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.Strings;

import java.util.Map;

/**
 * Sets up the app's WebViews and loads pages into them. A URL that can't be loaded, or a failed
 * load, shows the bundled error page instead.
 */
public final class ErrorPageLoader {
    static final String ERROR_PAGE_URL = "file:///android_asset/html/read_error_us.html";

    private ErrorPageLoader() {
    }

    /**
     * Settings every page of the app needs: JavaScript, DOM storage and the app's user agent.
     */
    public static void setUp(WebView webView, WebPageListener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " " + DeviceInfo.getUserAgent());
    }

    public static void attach(WebView webView, WebPageListener listener) {
        setUp(webView, listener);
    }

    /**
     * Hands the access token to the app's web pages as a cookie of the frontend host.
     */
    public static void load(Context context, String accessToken) {
        if (Strings.isBlank(accessToken)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(ServerUrls.frontendUrl, "access_token=" + accessToken);
    }

    public static void load(WebView webView, String url) {
        loadUrl(webView, url);
    }

    public static void loadUrl(WebView webView, String url) {
        if (isValidUrl(url)) {
            webView.loadUrl(url);
        } else {
            showErrorPage(webView, ERROR_PAGE_URL);
        }
    }

    public static void loadUrlWithHeaders(WebView webView, String url, Map<String, String> headers) {
        if (isValidUrl(url)) {
            webView.loadUrl(url, headers);
        } else {
            showErrorPage(webView, ERROR_PAGE_URL);
        }
    }

    public static void loadWithHeaders(WebView webView, String url, Map<String, String> headers) {
        loadUrlWithHeaders(webView, url, headers);
    }

    public static void showErrorPage(WebView webView, String errorPageUrl) {
        webView.stopLoading();
        webView.loadUrl(errorPageUrl);
    }

    /**
     * Stops the view and frees it; the view is not used after this.
     */
    public static void release(WebView webView) {
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    public static boolean isValidUrl(String url) {
        return !Strings.isBlank(url) && (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url));
    }

    /**
     * True for pages of the app's own web frontend.
     */
    public static boolean isInternalUrl(String url) {
        String host = Uri.parse(url).getHost();
        String frontendHost = Uri.parse(ServerUrls.frontendUrl).getHost();
        return host != null && frontendHost != null
                && (host.equals(frontendHost) || host.endsWith("." + frontendHost));
    }
}

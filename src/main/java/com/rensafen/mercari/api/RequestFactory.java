/*
 * Builds OkHttp requests for the API. buildUrl assembles an https URL from the endpoint path, the
 * chosen host, the caller's query arguments and the access token, and returns the builder so
 * callers can add more before building. get and post wrap the built URL in a request carrying one
 * fixed set of headers. post sends its arguments as a form body, while buildUrl sends them as
 * query parameters.
 */
package com.rensafen.mercari.api;

import android.net.Uri;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.lang.constant.ServerUrls;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.FormBody;

public class RequestFactory {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private ThisApplication app;
    private Auth auth;

    public RequestFactory(ThisApplication app, Auth auth) {
        this.app = app;
        this.auth = auth;
    }

    public Request get(HttpUrl url) {
        return newRequestBuilder(url).build();
    }

    /**
     * Entries with null values are skipped. Field order follows the map's key iteration order.
     */
    public Request post(HttpUrl url, Map<String, String> args) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : args.keySet()) {
            if (args.get(key) != null) {
                builder.add(key, args.get(key));
            }
        }
        return newRequestBuilder(url).post(builder.build()).build();
    }

    private Request.Builder newRequestBuilder(HttpUrl url) {
        // header() replaces any earlier value with the same name, so each header here appears
        // once.
        return new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Pragma", "no-cache")
                .header("Cache-Control", "no-cache")
                .header("If-Modified-Since", "Thu, 01 Jun 1970 00:00:00 GMT")
                .header("User-Agent", userAgent())
                .header("X-PLATFORM", "android")
                .header("X-APP-VERSION", appVersion())
                .header("Accept-Encoding", "deflate");
    }

    public HttpUrl.Builder buildUrl(String endpoint) {
        // Gives a URL with no caller arguments; only the access token is added.
        return buildUrl(endpoint, null);
    }

    public HttpUrl.Builder buildUrl(String endpoint, Map<String, String> args) {
        // addPathSegments splits on slashes, so "items/get" becomes two path segments.
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .addPathSegments(endpoint);

        // Debug builds take the host and port from ServerUrls.apiUrl, but the scheme stays https.
        // The port is only set when that URL names one, since getPort returns -1 otherwise.
        if (ThisApplication.isDebugMode()) {
            Uri uri = Uri.parse(ServerUrls.apiUrl);
            builder.host(uri.getHost());
            if (uri.getPort() > 0) {
                builder.port(uri.getPort());
            }
        } else {
            // Non-debug builds always use this fixed host.
            builder.host("api.shop.example");
        }

        if (args != null) {
            for (String key : args.keySet()) {
                if (args.get(key) != null) {
                    builder.addQueryParameter(key, args.get(key));
                }
            }
        }

        // Added to every URL after the caller's arguments. addQueryParameter appends rather than
        // replaces.
        builder.addQueryParameter("_access_token", auth.getAccessToken());

        return builder;
    }

    private String appVersion() {
        // The device code converted to a string is sent as the X-APP-VERSION header.
        return String.valueOf(app.getDeviceCode());
    }

    private String userAgent() {
        // The User-Agent header is given the application's storage path as its value.
        return app.getStoragePath();
    }
}

/*
 * Supplies the base URLs the app talks to, each fixed once. A release build gets the built-in
 * address. In debug mode a string saved under the URL's key in a private preferences store
 * replaces it, and the built-in address is the fallback when the key is missing.
 */
package com.rensafen.mercari.lang.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;

public class ServerUrls {
    /**
     * These are computed when the class loads, so a changed debug override takes effect only in a
     * new process. In debug mode ThisApplication.getInstance() must already be set when the class
     * is first used.
     */
    public static final String apiUrl = buildApiUrl();
    public static final String frontendUrl = buildFrontendUrl();
    public static final String helpCenterUrl = buildHelpCenterUrl();
    public static final String suggestionUrl = buildSuggestionUrl();
    public static final String pascalUrl = buildPascalUrl();

    public static String buildApiUrl() {
        return resolveUrl("https://api.market-app-uk.example", "api");
    }

    public static String buildFrontendUrl() {
        return resolveUrl("https://frontend.market-app-uk.example", "frontend");
    }

    public static String buildHelpCenterUrl() {
        return resolveUrl("https://www.market.example/uk/help_center/", "help_center");
    }

    private static String buildSuggestionUrl() {
        return resolveUrl("https://suggest-api.market-app-uk.example", "suggestion");
    }

    private static String buildPascalUrl() {
        return resolveUrl("https://pascal.market-app-uk.example", "pascal");
    }

    private static String resolveUrl(String spec, String key) {
        if (ThisApplication.isDebugMode()) {
            return readDebugUrl(key, spec);
        } else {
            return spec;
        }
    }

    private static String readDebugUrl(String key, String url) {
        SharedPreferences prefs = ThisApplication.getInstance().getSharedPreferences("uk.mercariapp.mercari.DEBUG_URL_STORE_KEY", Context.MODE_PRIVATE);
        return prefs.getString(key, url);
    }
}

/*
 * Parses a custom-scheme link whose host is "app" or "item" into a path and a parameter map, all
 * inside the constructor. It URL-decodes everything after the prefix and cuts it at the first "?".
 * It then fills params either with a single raw url value or from the URI's query names.
 */
package com.rensafen.mercari.models;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MercariUriModel {

    String path;
    Map<String, String> params = new LinkedHashMap<>();

    public MercariUriModel(Uri uri) {
        try {
            String schemeSpecificPart = uri.getSchemeSpecificPart();
            String startPath = null;

            // Example: "//item/m1?a=b" gives group 1 "item". Any other host leaves startPath null,
            // which throws below, and that exception is not caught here.
            Matcher matcher = Pattern.compile("//(.*?)/(.*?)").matcher(schemeSpecificPart);
            if (matcher.find()) {

                String key = matcher.group(1);
                switch (key) {
                    case "app":
                        startPath = uri.getScheme() + "://app/";
                        break;
                    case "item":
                        startPath = uri.getScheme() + "://item/";
                        break;

                }
            }
            if (Strings.isBlank(startPath)) {
                throw new IllegalStateException("Custom Scheme url is not legit: " + uri.toString());
            }

            String str = URLDecoder.decode(uri.toString().substring(startPath.length()), "UTF-8");

            // Only the first "?" splits, e.g. "m1?a=b" gives path "m1" and "a=b".
            str = str.replaceFirst("\\?", "¥¥¥¥"); // ¥¥¥¥は区切り条件
            String[] strs = str.split("¥¥¥¥");

            setPath(strs[0]);

            if (strs.length == 1) {
                return;
            }

            // substring(4) drops "url=", so a nested link keeps its own "?" and "&". A bare "url"
            // throws the index exception handled below.
            if (strs[1].startsWith("url")) { // url パラメータはクエリ以降をそのまま値として取り出す
                String fromStr = strs[1].substring(4);
                getParams().put("url", fromStr);
                return;
            }

            for (String p : uri.getQueryParameterNames()) {
                getParams().put(p, uri.getQueryParameter(p));
            }
        } catch (UnsupportedEncodingException e) {
        } catch (StringIndexOutOfBoundsException e) {
            // The exception is logged, not rethrown; path and params keep what was set before the
            // failure.
            Crashlytics.logException(new IllegalStateException("MercariUriModel StringIndexOutOfBoundsException :" + uri
                    .toString()));
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

/*
 * Maps incoming links on one host to a DynamicLink constant. Each constant's path pattern is
 * registered with a UriMatcher under the constant's ordinal, and a match code is turned back into
 * the constant.
 */
package com.rensafen.mercari.lang.constant;

import android.content.UriMatcher;
import android.net.Uri;

public class DynamicLinker {
    private final UriMatcher uriMatcher;

    public DynamicLinker() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        for (DynamicLink dynamicLink : DynamicLink.values()) {
            uriMatcher.addURI("www.market.example", dynamicLink.path, dynamicLink.ordinal());
        }
    }

    public DynamicLink resolve(Uri uri) {
        DynamicLink dynamicLink = DynamicLink.UNKNOWN;
        int match = uriMatcher.match(uri);

        if (match != UriMatcher.NO_MATCH) {
            // Codes are ordinals, so values()[match] recovers the constant. A path uk/brand/12/34
            // has four segments, so it matches BRAND_CATEGORY and not BRAND.
            dynamicLink = DynamicLink.values()[match];
        }

        return dynamicLink;
    }

    public enum DynamicLink {
        UNKNOWN(null),
        PROFILE("uk/u/*"),
        CATEGORY("uk/category/*"),
        BRAND("uk/brand/*"),
        BRAND_CATEGORY("uk/brand/*/*"),
        SEARCH("uk/search/");

        final String path;

        DynamicLink(String path) {
            this.path = path;
        }
    }
}

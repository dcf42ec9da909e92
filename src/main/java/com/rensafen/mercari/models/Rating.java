/*
 * Reads the good, normal and bad rating counts from a JSON object.
 */
package com.rensafen.mercari.models;

import org.json.JSONObject;

public class Rating {
    private long good;
    private long normal;
    private long bad;

    public Rating(JSONObject json) {
        // A null object leaves all three counts at zero, and optLong also gives zero for any
        // missing key.
        if (json == null) {
            return;
        }

        good = json.optLong("good");
        bad = json.optLong("bad");
        normal = json.optLong("normal");
    }

    public long getGood() {
        return good;
    }

    public long getBad() {
        return bad;
    }

    public long getNormal() {
        return normal;
    }
}

/*
 * Extracts the data.histories array from a paged response and stores it through the inherited
 * insertAll, so history pages follow the same PagedApiCache path as other paged responses.
 */
package com.rensafen.mercari.api.cache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * history cache
 */
public class HistoryCache extends PagedApiCache {
    public HistoryCache(int statusCode) {
        super(statusCode);
    }

    @Override
    public JSONArray getDataArray(final JSONObject json) {
        return findHistories(json);
    }

    /**
     * A null at any level (the response, its data object or the histories array) gives null, which
     * insertResponse reports as zero rows inserted.
     */
    JSONArray findHistories(final JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        return data.optJSONArray("histories");
    }

    @Override
    public int insertResponse(final JSONObject json, final JSONObject meta) {
        JSONArray histories = findHistories(json);
        if (histories == null) {
            return 0;
        }
        return insertAll(histories, meta);
    }
}

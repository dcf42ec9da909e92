/*
 * Caches paged seller responses keyed by the seller_id column. It also copies the nested seller.id
 * into a sub_id column, both when a row is filled for insertion and when rows are rewritten by sub
 * id.
 */
package com.rensafen.mercari.api.cache;

import android.content.ContentValues;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

/**
 * cache of seller response
 */
public class SellerCache extends PagedApiCache {
    public SellerCache(final int statusCode) {
        super(statusCode, "seller_id");
    }

    @Override
    protected boolean fillValues(final ContentValues values, final JSONObject cacheJson, final JSONObject itemJson, final int order) {
        // Parent filling runs first, and a false result rejects the row before sub_id is added.
        if (!super.fillValues(values, cacheJson, itemJson, order)) {
            return false;
        }
        JSONObject seller = cacheJson.optJSONObject("seller");
        if (seller != null) {
            values.put("sub_id", JsonUtils.optString(seller, "id"));
        }
        return true;
    }

    @Override
    public int updateBySubId(final JSONObject cacheJson, final String columnName, final String subId, final String likeContent) {
        // Only the json and sub_id columns are put into the update, and sub_id is put only when
        // the cache JSON has a seller object.
        ContentValues values = new ContentValues();
        values.put("json", cacheJson.toString());
        JSONObject seller = cacheJson.optJSONObject("seller");
        if (seller != null) {
            values.put("sub_id", JsonUtils.optString(seller, "id"));
        }
        return updateValues(values, subId, likeContent);
    }
}

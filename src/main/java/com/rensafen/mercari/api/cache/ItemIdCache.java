/*
 * Paged cache whose rows take data_id from each element's item_id rather than id, overwriting the
 * value ApiCache.fillValues set; all other columns and paging rules come from PagedApiCache.
 */
package com.rensafen.mercari.api.cache;

import android.content.ContentValues;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

/**
 * item_idをdata_idとして保存するキャッシュ
 */
public class ItemIdCache extends PagedApiCache {
    public ItemIdCache(int cacheId, String subIdKey) {
        super(cacheId, subIdKey);
    }

    @Override
    protected boolean fillValues(ContentValues values, JSONObject obj, JSONObject pageJson, int ordering) {
        if(!super.fillValues(values, obj, pageJson, ordering)) {
            return false;
        }
        values.put("data_id", JsonUtils.optString(obj, "item_id"));
        return true;
    }
}

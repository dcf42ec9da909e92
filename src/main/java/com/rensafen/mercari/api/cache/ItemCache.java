/*
 * Paged cache for item records whose rows are filled as in ApiCache, except that data_id comes
 * from the element's item_id, so queryOne and updates by data_id use the item id.
 */
package com.rensafen.mercari.api.cache;

import android.content.ContentValues;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

/**
 * 商品データキャッシュ
 */
public class ItemCache extends PagedApiCache {
    public ItemCache(int cacheId, String subIdKey) {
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

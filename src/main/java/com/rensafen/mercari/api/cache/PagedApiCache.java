/*
 * Variant of ApiCache that stores a null minId for every pager it records. On top of ApiCache's
 * own deletion rules, it also clears cached rows whenever the sub id JSON is null or carries no
 * max_pager_id.
 */
package com.rensafen.mercari.api.cache;

import com.rensafen.mercari.api.PagerRegistry.PagerInfo;
import com.rensafen.mercari.api.PagerRegistry.RequestKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ページめくり系API共通キャッシュ定義
 */
public class PagedApiCache extends ApiCache {
    public PagedApiCache(int cacheId) {
        this(cacheId, null);
    }

    public PagedApiCache(int cacheId, String subIdKey) {
        super(cacheId, subIdKey);
    }

    @Override
    protected PagerInfo buildConfig(RequestKey key, JSONArray dataArray, JSONObject responseJson, JSONObject pageJson) throws JSONException {
        PagerInfo ret = super.buildConfig(key, dataArray, responseJson, pageJson);
        ret.minId = null;
        return ret;
    }

    @Override
    public int deleteStale(int cacheId, JSONObject subIdJson, JSONObject params) {
        int count =  super.deleteStale(cacheId, subIdJson, params);
        // This second delete runs even when super already deleted, and its count replaces super's;
        // a cache without a sub id key clears its whole table here.
        if(subIdJson == null || !subIdJson.has("max_pager_id")) {
            // ページングが途中のときは削除対象にしない max_pager_id を渡されてきたら
            count = deleteBySubId(subIdJson);
        }
        return count;
    }
}

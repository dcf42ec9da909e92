/*
 * Paged cache for transaction records. It also stores each element's status, takes the sub id from
 * the page meta rather than the element, and hides rows whose status is stop or cancel from
 * queryPage.
 */
package com.rensafen.mercari.api.cache;

import android.content.ContentValues;

import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * トランザクションデータ用のキャッシュクラス
 */
public class TransactionCache extends PagedApiCache {
    public TransactionCache(int cacheId) {
        super(cacheId);
    }

    @Override
    protected boolean fillValues(ContentValues values, JSONObject obj, JSONObject pageJson, int ordering) {
        if(!super.fillValues(values, obj, pageJson, ordering)) {
            return false;
        }
        values.put("status", JsonUtils.optString(obj, "status"));

        return true;
    }

    @Override
    protected String getSubId(String subKey, JSONObject obj, JSONObject pageMetaJson){
        return JsonUtils.optString(pageMetaJson, subKey);
    }

    @Override
    protected String getExtraWhere(JSONObject pageMeta, ArrayList<String> whereParams) {
        // Adds no bound params. Because SQL comparisons with NULL are never true, rows whose
        // status is NULL are left out as well.
        StringBuffer where = new StringBuffer(" status<>'stop' AND status<>'cancel' ");
        return where.toString();
    }
}

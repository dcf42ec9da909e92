/*
 * Stores JSON API records as rows of an SQLite table named from the cache id, one row per element
 * of a response's data array, keyed by data_id and an optional sub_id. It reads them back either
 * one at a time or as a filtered, ordered cursor. Bulk inserts go through insertAll inside one
 * transaction. deleteStale, deleteBySubId and updateConfig keep the PagerRegistry singleton in
 * step with the table, and change notices are forwarded to the CacheManager singleton under this
 * cache's id. Subclasses change behaviour through the protected hooks fillValues, getSubId,
 * buildConfig, getExtraWhere and getExtraColumns.
 */
package com.rensafen.mercari.api.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.rensafen.mercari.api.PagerRegistry;
import com.rensafen.mercari.api.PagerRegistry.PagerInfo;
import com.rensafen.mercari.api.PagerRegistry.RequestKey;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIレスポンスキャッシュクラスの定義.
 * テーブル名を持ち、DBからJSONデータの一括操作をサポートします.
 */
public class ApiCache {
    /**
     * Key under which CacheManager and PagerRegistry track this cache; it also fixes the table
     * name, so 12 gives default_12.
     */
    private int cacheId;
    private String tableName;
    /**
     * Name of the JSON field that holds the sub id; when it is null, deleteBySubId clears the
     * whole table and queryPage applies no sub_id filter.
     */
    private String subIdKey;

    public ApiCache(int cacheId){
        this(cacheId, null);
    }
    public ApiCache(int cacheId, String subIdKey) {
        this.cacheId = cacheId;
        this.tableName = "default_" + cacheId;
        this.subIdKey = subIdKey;
    }

    public int getId(){
        return cacheId;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the json column of the first row whose data_id matches, narrowed to userId's sub_id
     * when userId is not blank, or null when nothing matches; the cursor is closed on both paths.
     */
    public JSONObject queryOne(String dataId, String userId) {
        ArrayList<String> whereParams = new ArrayList<>();
        StringBuffer where = new StringBuffer();
        where.append("select ").append(getColumns()).append(" from ").append(getTableName()).append(" where data_id=? ");
        whereParams.add(dataId);

        if(!Strings.isBlank(userId)){
            where.append("and sub_id=?");
            whereParams.add(userId);
        }
        where.append(" limit 1");

        Cursor cursor = DatabaseManager.query(where.toString(), whereParams.toArray(new String[whereParams.size()]));

        try{
            if(!cursor.moveToFirst()) {
                return null;
            }
            return CursorUtils.parseJsonColumn(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps one response element to a row: data_id from id, sub_id via getSubId, the element's full
     * JSON text, and pager_id. Returning false makes insertAll skip the element, as happens for
     * null or non-object entries.
     */
    protected boolean fillValues(ContentValues values, JSONObject obj, JSONObject pageJson, int ordering) {
        if(obj == null){
            return false;
        }
        values.put("data_id", JsonUtils.optString(obj, "id"));
        values.put("sub_id", getSubId(subIdKey, obj, pageJson));
        values.put("json", obj.toString());
        values.put("pager_id", JsonUtils.optString(obj, "pager_id"));
        return true;
    }

    /**
     * The default reads subKey from the element itself; TransactionCache overrides it to read from
     * the page meta instead.
     */
    protected String getSubId(String subKey, JSONObject obj, JSONObject pageMetaJson){
        return JsonUtils.optString(obj, subKey);
    }

    /**
     * Only the data array of a response is stored; a response without one inserts nothing and
     * returns 0.
     */
    public int insertResponse(JSONObject json, JSONObject pageMeta) {
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return 0;
        }
        return insertAll(data, pageMeta);
    }

    /**
     * Listeners registered in CacheManager under this id receive the object on the main thread.
     */
    public void notifyUpdated(JSONObject json) {
        CacheManager.getInstance().notifyUpdated(getId(), json);
    }

    public void notifyDeleted(JSONObject json) {
        CacheManager.getInstance().notifyDeleted(getId(), json);
    }

    /**
     * Returns the number of elements whose replace call gave a non-negative result; a null or
     * empty array returns 0 without opening a transaction.
     */
    public int insertAll(JSONArray array, JSONObject pageMeta) {
        if(array == null || array.length() < 1){
            return 0;
        }
        int count = 0;
        DatabaseManager.beginTransaction();
        try {
            for(int i = 0, s = array.length(); i < s; i++) {
                ContentValues values = new ContentValues();
                if(fillValues(values, array.optJSONObject(i), pageMeta, i)) {
                    long result = DatabaseManager.replace(getTableName(), null, values);
                    // A negative result is not counted, but it does not stop the rest of the
                    // batch.
                    if (result >= 0) {
                        count++;
                    }
                }
            }
            // Skipped if an exception is thrown inside the loop, so endTransaction then runs
            // without it.
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
        }
        return count;
    }

    /**
     * Final, so subclasses add columns only through getExtraColumns; an extra of status yields
     * id,data_id,sub_id,json,pager_id,status.
     */
    protected final String getColumns(){

        String extraColumns = getExtraColumns();
        return extraColumns == null ? "id,data_id,sub_id,json,pager_id" :
                "id,data_id,sub_id,json,pager_id,"+extraColumns;
    }

    /**
     * ページャ情報に応じてキャッシュを削除する
     */
    public int deleteStale(int subIdInt, JSONObject subIdJson, JSONObject params) {
        // There are three cases. With no pager recorded for subIdInt, the sub id's rows are
        // deleted outright. With a pager and a subIdJson lacking max_pager_id, they are deleted
        // only when params carries has_next true. Otherwise nothing is deleted and 0 is returned.
        int count = 0;
        PagerRegistry registry = PagerRegistry.getInstance();
        if(!registry.hasPager(subIdInt)){
            count = deleteBySubId(subIdJson);
            if(Logger.isLoggable("Api")) {
                Logger.verbose("Api", "delete: " + subIdInt + ", count: " + count);
            }
        } else if(subIdJson != null && !subIdJson.has("max_pager_id")) {
            // ページングが途中のときは削除対象にしない max_pager_id を渡されてきたら
            if(JsonUtils.optBooleanOrDefault(params, "has_next", false)) {
                // hasNext=true のときのみ削除対象にする
                count = deleteBySubId(subIdJson);
            }
        }

        return count;
    }

    /**
     * Deletes the rows of the sub id read from subIdJson, or every row when there is no sub id key
     * or the value is blank. In every case it then removes this cache's entry from PagerRegistry.
     */
    public int deleteBySubId(JSONObject subIdJson) {
        int count;
        String subId = null;
        if (subIdKey != null) {
            subId = JsonUtils.optString(subIdJson, subIdKey);
        }

        if (Strings.isBlank(subId)) {
            count = DatabaseManager.delete(getTableName(), null, null);
        } else {
            StringBuffer where = new StringBuffer();
            ArrayList<String> whereParams = new ArrayList<String>();

            // A value such as "a, b" becomes sub_id in (?,?) with the trimmed params a and b; the
            // trailing comma is cut before the list is closed.
            if (subId.contains(",")) {
                // in句
                String ids[] = subId.split(",");
                where.append("sub_id in (");
                for (String userId : ids) {
                    where.append("?,");
                    whereParams.add(userId.trim());
                }

                where.setLength(where.length() - 1);
                where.append(")");
            } else {
                where.append("sub_id=?");
                whereParams.add(subId);
            }
            count = DatabaseManager.delete(getTableName(), where.toString(), whereParams.toArray(new String[whereParams.size()]));
        }

        if (Logger.isLoggable("Api")) {
            Logger.debug("Api", "delete: " + cacheId + "(" + subId + "), count: " + count);
        }
        // 保存レンジもクリア
        PagerRegistry.getInstance().removePager(cacheId);

        return count;
    }

    /**
     * Orders dot-separated ids segment by segment: a longer segment is greater, so 10 beats 9, and
     * segments of equal length fall back to string order. Null sorts below any string. Only the
     * shared segments are compared, so 1.2 and 1.2.3 give 0. Callers use only the sign, which
     * comes from a length difference or a compareTo value.
     */
    private int compareVersions(String version1, String version2){
        if(version1 == null && version2 == null){
                return 0;
        }
        if(version1 == null){
            return -1;
        } else if(version2 == null){
            return 1;
        }
        if(version1.equals(version2)){
            return 0;
        }
        int ret;
        String segments1[] = version1.split("\\.");
        String segments2[] = version2.split("\\.");

        final int len = Math.min(segments1.length, segments2.length);

        for(int i = 0; i < len; i++){
            String v1 = segments1[i];
            String v2 =  segments2[i];
            ret = v1.length() - v2.length();
            if(ret != 0){
                return ret;
            }
            ret =  v1.compareTo(v2);
            if(ret != 0){
                return ret;
            }
        }

        return 0;
    }

    /**
     * Starts from the pager stored for key, or a fresh one, and folds in each element's pager_id,
     * skipping elements without one. By the comparisons below, minId ends as the greatest id and
     * maxId as the smallest: for ids 9, 10, 11 with both fields null, minId becomes 11 and maxId
     * stays 9.
     */
    protected PagerInfo buildConfig(RequestKey key, JSONArray dataArray, JSONObject responseJson, JSONObject pageJson) throws JSONException{
        PagerInfo pager = PagerRegistry.getInstance().getPagerInfo(key);
        boolean isNew = false;
        if(pager == null) {
            pager = PagerRegistry.newPagerInfo();
            isNew = true;
        }

        int len = dataArray.length();
        String pagerId = null;
        for(int i = 0; i < len; i++){
            pagerId = JsonUtils.optString((JSONObject)dataArray.get(i), "pager_id");
            if(pagerId == null){
                continue;
            }

            if(pager.minId == null || (0 > compareVersions(pager.minId, pagerId))){
                pager.minId = pagerId;
            }
            if(pager.maxId == null || (0 < compareVersions(pager.maxId, pagerId))){
                pager.maxId = pagerId;
            }
        }

        boolean hasNext;
        JSONObject responseMetaJson = responseJson.optJSONObject("meta");
        hasNext = JsonUtils.optBooleanOrDefault(responseMetaJson, "has_next", false);

        // A new pager always takes the response's has_next; an existing one takes it only when the
        // request named a max_pager_id, and otherwise keeps its earlier value.
        if(isNew) {
            pager.hasNext = hasNext;
        } else if(pageJson != null && !pageJson.isNull("max_pager_id")) {
            pager.hasNext = hasNext;
        }
        return pager;
    }

    /**
     * The range and has_next computed for key are handed to PagerRegistry under that same key.
     */
    public void updateConfig(RequestKey key, JSONArray dataArray, JSONObject responseJson, JSONObject pageMeta) throws JSONException{
        PagerInfo pager = buildConfig(key, dataArray, responseJson, pageMeta);
        if (Logger.isLoggable("Api")) {
            Logger.verbose("Api", "update config(" + key + ") parameter=" + pager);
        }
        PagerRegistry.getInstance().putPagerInfo(key, pager.minId, pager.maxId, pager.hasNext);
    }

    /**
     * A missing order_by means desc. asc and desc sort on pager_id, in_order returns null so
     * queryPage adds no order by, and any other value falls back to pager_id desc.
     */
    protected String getOrderClause(JSONObject pageMeta) {
        String orderBy = JsonUtils.optStringOrDefault(pageMeta, "order_by", "desc");

        String orderClause;
        switch (orderBy) {
            case "desc":
            case "asc":
                orderClause = " pager_id " + orderBy;
                break;

            case "in_order":
                // orderの句なし
                orderClause = null;
                break;

            default:
                orderClause = " pager_id desc";
                break;
        }

        return orderClause;
    }

    /**
     * Builds a select that adds rowid as _id, the column name Android cursor adapters expect. It
     * filters on a single or comma-listed sub_id plus any subclass clause, then adds ordering and
     * limit. The caller owns the returned cursor and must close it.
     */
    public Cursor queryPage(JSONObject pageMeta) {
        StringBuffer where = new StringBuffer();
        ArrayList<String> whereParams = new ArrayList<String>();

        String subId = null;
        if (subIdKey != null) {
            subId = JsonUtils.optString(pageMeta, subIdKey);
        }
        if (!Strings.isBlank(subId)) {
            if(subId.contains(",")){
                // in句
                String ids[] = subId.split(",");
                where.append("sub_id in (");
                for(String userId : ids){
                    where.append("?,");
                    whereParams.add(userId.trim());
                }

                where.setLength(where.length() - 1);
                where.append(")");
            } else {
                where.append("sub_id=?");
                whereParams.add(subId);
            }
        }

        // Placeholders bind in the order whereParams is filled, so getExtraWhere must append its
        // values after the sub_id ones.
        String extraWhere = getExtraWhere(pageMeta, whereParams);
        if(!Strings.isBlank(extraWhere)){
            if(where.length() > 0){
                where.append(" and ");
            }
            where.append(extraWhere);
        }

        // The limit text from pageMeta is appended to the SQL as it stands rather than bound as a
        // parameter.
        String limit = JsonUtils.optString(pageMeta, "limit");

        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(getColumns()).append(", rowid as _id")
                .append(" from ").append(getTableName());

        if(where.length() > 0){
            sql.append(" where ").append(where);
        }

        String orderBy = getOrderClause(pageMeta);
        if (!Strings.isBlank(orderBy)) {
            sql.append(" order by ").append(orderBy);
        }

        if (!Strings.isBlank(limit)) {
            sql.append(" limit ").append(limit);
        }

        return DatabaseManager.query(sql.toString(), whereParams.toArray(new String[whereParams.size()]));
    }

    /**
     * Rewrites only the json column of the rows where column equals value.
     */
    public int updateById(JSONObject obj, String value, String column) {
        ContentValues values = new ContentValues();
        values.put("json", obj.toString());
        return updateValues(values, value, column);
    }

    public int updateBySubId(JSONObject json, String subId, String value, String column) {
        ContentValues values = new ContentValues();
        values.put("json", json.toString());
        values.put("sub_id", subId);
        return updateValues(values, value, column);
    }

    /**
     * The column name goes straight into the where clause and value is bound as text; a null value
     * binds the string "null".
     */
    public int updateValues(ContentValues vals, String value, String column) {
        return DatabaseManager.update(getTableName(), vals, column + "=?", new String[]{String.valueOf(value)});
    }

    public JSONArray getDataArray(JSONObject json) {
        if (json == null) {
            return null;
        }

        return json.optJSONArray("data");
    }

    /**
     * Subclass hook that returns SQL to be ANDed after the sub_id filter and adds any bound values
     * to whereParams; null or blank adds nothing.
     */
    protected String getExtraWhere(JSONObject pageMeta, ArrayList<String> whereParams){
        return null;
    }

    /**
     * Subclass hook that returns comma-separated extra columns for getColumns; null keeps the base
     * five.
     */
    protected String getExtraColumns(){
        return null;
    }
}

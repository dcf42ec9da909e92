/*
 * Static access point over a single shared DatabaseHelper: it creates the helper lazily, hands out
 * databases, wraps raw query, replace, delete and update calls with verbose logging, and exposes
 * transaction calls. The JSON methods work on CacheManager caches chosen by ServerFlags id lists.
 * findJson searches the PRIMARY_IDS caches in order, applyJson and applyJsonWithKey update each of
 * them and send a notice per cache, saveJson writes to them without notices, and clearAll covers
 * only SECONDARY_IDS.
 */
package com.rensafen.mercari.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.ServerFlags;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public abstract class DatabaseManager {

    /**
     * One helper per process, created on the first getHelper call and guarded by the class lock.
     */
    private static DatabaseHelper helper;

    /**
     * synchronized so that concurrent first calls create only one DatabaseHelper.
     */
    public static synchronized DatabaseHelper getHelper() {
        if (helper == null) {
            helper = new DatabaseHelper(ThisApplication.getInstance());
        }
        return helper;
    }

    public static SQLiteDatabase getWritableDatabase() {
        // The first call can run onCreate or onUpgrade, which executes the asset scripts before
        // returning.
        return getHelper().getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return getHelper().getReadableDatabase();
    }

    /**
     * The caller owns the returned Cursor and must close it; when logging is on, getCount forces
     * the query to run at once.
     */
    public static Cursor query(String sql, String[] args) {
        if (Logger.isLoggable("Database")) {
            Logger.verbose("Database", "start query " + sql + "; " + JsonUtils.arrayToJson(args));
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (Logger.isLoggable("Database")) {
            Logger.verbose("Database", "end query " + sql + "; " + JsonUtils.arrayToJson(args) + "; count=" + cursor.getCount());
        }
        return cursor;
    }

    public static long replace(String tableName, String nullColumnHack, ContentValues values) {
        if (Logger.isLoggable("Database")) {
            Logger.verbose("Database", "replace " + tableName + "; " + JsonUtils.contentValuesToJson(values, new String[]{"json"}));
        }
        // Returns the new row id, or -1 on error; a row that conflicts on a unique key is
        // replaced.
        return getWritableDatabase().replace(tableName, nullColumnHack, values);

    }

    public static int delete(String tableName, String whereClause, String[] whereArgs) {
        if (Logger.isLoggable("Database")) {
            Logger.verbose("Database", "delete " + tableName + "; where " + whereClause + " " + JsonUtils.arrayToJson(whereArgs));
        }
        // Returns the number of rows removed; a null whereClause deletes every row in the table.
        return getWritableDatabase().delete(tableName, whereClause, whereArgs);

    }

    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (Logger.isLoggable("Database")) {
            Logger.verbose("Database", "update " + table + "; " + JsonUtils.contentValuesToJson(values, new String[]{"json"}));
        }
        return getWritableDatabase().update(table, values, whereClause, whereArgs);

    }

    public static void clearAll() {
        // Only the SECONDARY_IDS caches are cleared; the PRIMARY_IDS caches used by the JSON
        // methods are left untouched.
        for (int apiFlagsId : ServerFlags.SECONDARY_IDS) {
            CacheManager.getInstance().getCache(apiFlagsId).deleteBySubId(null);
        }
    }

    /**
     * Must be paired with endTransaction on the same thread. The work is committed only if
     * setTransactionSuccessful was called in between.
     */
    public static void beginTransaction() {
        // getWritableDatabase returns the same open database on each call, so begin, success and
        // end all act on one connection.
        getWritableDatabase().beginTransaction();
    }

    public static void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public static void applyJson(JSONObject jsonObject, String keyName, String idName) {
        for (int apiFlagsId : ServerFlags.PRIMARY_IDS) {
            // Each PRIMARY_IDS cache is updated on its own; for example, if the first cache
            // changes 1 row and the second 0, the first gets notifyUpdated and the second gets
            // notifyDeleted.
            boolean synchronousSucceeded = CacheManager.getInstance().getCache(apiFlagsId).updateById(jsonObject, keyName, idName) > 0;
            markSynced(apiFlagsId, synchronousSucceeded);
        }
    }


    public static void applyJsonWithKey(JSONObject jsonObject, String keyName, String idValue, String key) {
        for (int apiFlagsId : ServerFlags.PRIMARY_IDS) {
            // Same per-cache rule as applyJson, but rows are matched through updateBySubId with
            // the given key instead of by id.
            boolean synchronousSucceeded = CacheManager.getInstance().getCache(apiFlagsId).updateBySubId(jsonObject, key, keyName, idValue) > 0;
            markSynced(apiFlagsId, synchronousSucceeded);
        }
    }

    private static void markSynced(int sourceId, boolean synchronousSucceeded) {
        // A positive update count sends an updated notice; zero rows sends a deleted notice, so
        // every cache in the list always gets one of the two.
        if (synchronousSucceeded) {
            CacheManager.getInstance().notifyUpdated(sourceId, null);
        } else {
            CacheManager.getInstance().notifyDeleted(sourceId, null);
        }
    }

    public static JSONObject findJson(String idValue) {
        JSONObject r = null;
        // Returns the first non-null match in PRIMARY_IDS order; with no match, or an empty list,
        // it returns null.
        for (int apiFlagsId : ServerFlags.PRIMARY_IDS) {
            r = CacheManager.getInstance().getCache(apiFlagsId).queryOne(idValue, null);
            if (r != null) {
                return r;
            }
        }
        return r;
    }

    /**
     * Writes json back, with subId, to the rows whose column equals value, in every cache
     * findJson looks in.
     */
    public static void saveJson(JSONObject json, String subId, String value, String column) {
        for (int apiFlagsId : ServerFlags.PRIMARY_IDS) {
            // Unlike applyJsonWithKey, the update counts are ignored and no CacheManager notice is
            // sent.
            CacheManager.getInstance().getCache(apiFlagsId).updateBySubId(json, subId, value, column);
        }
    }

}

/*
 * Holds a SQLite database with a single tests table, opened writable as soon as the helper is
 * built.
 */
package com.rensafen.mercari.abtest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * SQLite persistent {@link AbTestStore} using the Android's SQLite API.
 */
@Deprecated
public class AbTestSqliteHelper extends SQLiteOpenHelper implements AbTestStore {

    static String getDatabaseName(Context context) {
        String appName = com.cookpad.puree.internal.ProcessName.getAndroidProcessName(context);
        // Each process gets its own file: a process named com.example.app uses
        // com.example.app.abtest.db, and an empty name falls back to abtest.db.
        if (TextUtils.isEmpty(appName)) {
            return "abtest.db";
        }
        return appName + ".abtest.db";
    }

    public AbTestSqliteHelper(Context context) {
        super(context, getDatabaseName(context), null, 1);
        // Opening the database here runs onCreate on first use, on the thread that constructs the
        // helper.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tests" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,variant INTEGER,meta TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private final SQLiteDatabase database;
}

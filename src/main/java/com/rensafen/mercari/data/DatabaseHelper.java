/*
 * Opens the app's SQLite file "mercari_db" at schema version 12, then builds or migrates it by
 * running SQL scripts stored in assets under sql/<folder>. onCreate runs the "last" folder and
 * then folders 2 through 12, and onUpgrade runs each folder from oldVersion+1 through newVersion,
 * so folder N holds the step that reaches version N. Any failure is logged and rethrown as a
 * RuntimeException, so SQLiteOpenHelper fails the open instead of recording the new version.
 */
package com.rensafen.mercari.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.FileIo;

import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // Version 12 has to match both the highest numbered asset folder and the loop bound in
        // onCreate; raising it needs a new sql folder and a matching change to that bound.
        super(context, getDatabaseFilePath(), null, 12);
    }

    public static String getDatabaseFilePath() {
        // getDatabasePath yields an absolute path in the app's database directory, and
        // SQLiteOpenHelper accepts that as its name.
        return ThisApplication.getInstance().getDatabasePath("mercari_db").getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        if (Logger.isLoggable("Database")) {
            Logger.debug("Database", "create database ... " + getDatabaseFilePath());
        }

        try {
            executeSqlAssets(sqLiteDatabase, "last");
            // On a fresh install this runs sql/last first and then sql/2, sql/3 and so on through
            // sql/12, in that order.
            for (int i = 2; i <= 12; i++) {
                executeSqlAssets(sqLiteDatabase, String.valueOf(i));
            }
        } catch (Exception e) {
            Logger.wtfWithThrowable("Database", "can't create database.", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            if (Logger.isLoggable("Database")) {
                Logger.debug("Database", "upgrade database ... from " + oldVersion + " to " + newVersion);
            }
            // For example, upgrading from 9 to 12 runs folders 10, 11 and 12; folder 9 and earlier
            // were already applied.
            int from = oldVersion + 1;
            int to = newVersion;
            for (int i = from; i <= to; i++) {
                executeSqlAssets(sqLiteDatabase, String.valueOf(i));
            }
        } catch (Exception e) {
            Logger.wtfWithThrowable("Database", "can't upgrade database from " + oldVersion + " to " + newVersion + ".", e);
            throw new RuntimeException(e);
        }
    }

    private void executeSqlAssets(SQLiteDatabase sqLiteDatabase, String folderName) throws IOException {
        AssetManager am = ThisApplication.getInstance().getResources().getAssets();
        String sqlFolderName = "sql/" + folderName;
        // Files are run in the order list returns them, and a folder with no files runs nothing.
        String[] files = am.list(sqlFolderName);
        for (String file : files) {
            InputStream ins = am.open(sqlFolderName + "/" + file);
            String sql;
            try {
                sql = FileIo.readToString(ins, "UTF-8");
            } finally {
                ins.close();
            }
            // Splitting on every ';' means a script may use semicolons only as statement
            // terminators, not inside literals or trigger bodies.
            String[] statements = sql.split(";");
            for (String s : statements) {
                s = s.trim();
                // Drops the empty piece after the final ';' and any piece that starts with "--";
                // such a piece is skipped whole, including any statement that follows the comment
                // before the next ';'.
                if (s.length() > 0 && !s.startsWith("--")) {
                    if (Logger.isLoggable("Database")) {
                        Logger.info("Database", "execSQL : " + s);
                    }
                    sqLiteDatabase.execSQL(s);
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The default SQLiteOpenHelper behavior throws on a downgrade, so opening an older version
        // number fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}

/*
 * Reads values out of Android cursors. It looks up columns by name, parses JSON text from a fixed
 * column, and runs a MediaStore query that turns an image ID into its file path.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rensafen.mercari.lang.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CursorUtils {
    public static String getStringColumn(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for an unknown column name, and the cursor must already be
        // positioned on a row.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public static int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public static JSONObject parseJsonColumn(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The index 3 is fixed, so this only suits cursors whose fourth column holds JSON text.
        final String json = cursor.getString(3);
        if (Strings.isBlank(json)) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable text is logged only when the Common tag is on. In every failure case the
            // method returns null, so null covers a null cursor, blank text and invalid JSON.
            if (Logger.isLoggable("Common")) {
                Logger.debugWithThrowable("Common", "can't parse to json; json string=" + json, e);
            }
        }
        return null;
    }

    /**
     * androidが持つmediaからimageIDに該当する画像パスを取得する
     *
     * @param context Context
     * @param imageId ImageId
     * @return ImagePath
     */
    public static String getImagePathById(Context context, int imageId) {
        final String[] columns = {MediaStore.Images.Media.DATA};

        // Asks for the DATA column of the external-storage image whose _ID equals the given ID,
        // passed as a bound selection argument.
        final Cursor cursor =
                context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{String.valueOf(imageId)},
                        null);
        // The cursor is closed on both paths. A null cursor or no matching row returns null.
        if (cursor != null && cursor.moveToFirst()) {
            final String imagePath = getStringColumn(cursor, columns[0]);
            cursor.close();
            return imagePath;
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

}

package com.rensafen.mercari.util;

import android.os.Environment;

import com.rensafen.mercari.lang.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Directories on the device and JSON arrays kept in files.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * Creates dir when it is missing; true when it exists afterwards.
     */
    public static boolean ensureDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureExternalDirectory(String directory) {
        return DeviceInfo.isExternalStorageMounted()
                && ensureDirectory(new File(Environment.getExternalStorageDirectory(), directory));
    }

    /**
     * The shared pictures directory, or null when external storage is not mounted.
     */
    public static File getPublicDirectory() {
        if (!DeviceInfo.isExternalStorageMounted()) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static void writeJsonArray(File dir, String name, JSONArray array) throws IOException {
        FileIo.writeString(new File(dir, name), array.toString());
    }

    /**
     * Null when the file is missing or holds no JSON array.
     */
    public static JSONArray readJsonArray(File dir, String name) {
        final File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONArray(FileIo.readFileToString(file));
        } catch (IOException | JSONException e) {
            Logger.error("StorageUtil", "can't read " + file, e);
            return null;
        }
    }
}

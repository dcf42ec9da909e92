/*
 * Writes images and copied files into a CacheStorage directory and resolves cache paths for URLs.
 * Bitmaps are JPEG-encoded through writeBitmap, and files are opened and handed to saveStream,
 * which copies the bytes into a new file named by the caller. copyFileToCache names each copy from
 * System.nanoTime() and turns failures into a null path; copyFilesToCache applies it to a list.
 */
package com.rensafen.mercari.photo;

import android.graphics.Bitmap;

import com.rensafen.mercari.lang.ImageCache;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class FileCache {
    public static File saveBitmap(Bitmap bitmap, CacheStorage storage, String fileName) throws IOException {
        // Quality 100 is the highest JPEG setting, with the least compression.
        return saveBitmapWithQuality(bitmap, 100, storage, fileName);
    }

    public static File saveBitmapWithQuality(Bitmap bitmap, int quality, CacheStorage storage, String fileName) throws IOException {
        return writeBitmap(bitmap, quality, new File(storage.getDirectory(), fileName));
    }

    public static File writeBitmap(Bitmap bitmap, int quality, File file) throws IOException {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // Encodes as JPEG whatever the file name says; an existing file at that path
                    // is overwritten.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    return file;
                } finally {
                    out.close();
                }
            }
        }
        // Reached for a null or recycled bitmap; no file is created then.
        return null;
    }

    public static File saveFile(File fromFile, CacheStorage storage, String fileName) throws IOException {
        if (fromFile != null) {
            FileInputStream is = new FileInputStream(fromFile);
            try {
                // saveStream does not close its input, so the stream is closed here after the
                // copy.
                return saveStream(is, storage, fileName);
            } finally {
                is.close();
            }
        } else {
            Logger.debug("Cache", "saveToFile file is null");
            return null;
        }
    }

    public static File saveStream(InputStream stream, CacheStorage storage, String fileName) throws IOException {
        if (stream != null) {
            File file = new File(storage.getDirectory(), fileName);
            FileOutputStream saveToOutput = new FileOutputStream(file);
            try {
                FileIo.copyStream(stream, saveToOutput);
            } finally {
                saveToOutput.close();
            }
            return file;
        } else {
            Logger.debug("Cache", "saveToFile InputStream is null");
            return null;
        }
    }

    public static String getCachedPath(String url) {
        // Example: if the storage path is .../abc and .../abc.0 exists, .../abc.0 is returned;
        // otherwise .../abc is returned, whether or not that file exists.
        String filename = ImageCache.getStorageFile(url).getPath();
        // Prefer the variant stored with the ".0" suffix when it exists
        File file = new File(filename + ".0");
        if (file.exists()) {
            filename = new StringBuilder(filename).append(".0").toString();
        }
        return filename;
    }

    public static String copyFileToCache(String path, CacheStorage storage) {
        String cachePath = null;
        File cachedFile = null;
        try {
            // Each copy gets a numeric name from nanoTime; an IOException, including a missing
            // source file, is logged and ends in a null return.
            cachedFile = saveFile(new File(path), storage, String.valueOf(System.nanoTime()));
        } catch (IOException e) {
            Logger.error("Activity", "can't save to file.", e);
        }
        if (cachedFile != null) {
            cachePath = cachedFile.getAbsolutePath();
        }
        return cachePath;
    }

    public static ArrayList<String> copyFilesToCache(ArrayList<String> paths, CacheStorage storage) {
        ArrayList<String> cachePaths = new ArrayList<>();
        for (String path : paths) {
            String cachePath = copyFileToCache(path, storage);
            // Failed copies are dropped, so the result can be shorter than paths and its indexes
            // need not line up with the input.
            if (!Strings.isBlank(cachePath)) {
                cachePaths.add(cachePath);
            }
        }
        return cachePaths;
    }
}

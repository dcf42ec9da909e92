/*
 * Crops a region of a bitmap, given in scaled coordinates, out of the full-size bitmap and saves
 * it at quality 80 into a CacheStorage. The method returns the saved file's path, or null if
 * saving failed. cropToFile packs its four coordinates into the list form that
 * cropToFileFromBounds expects. The latter converts and clamps the bounds, optionally enlarges the
 * crop toward 612 pixels, writes the file, and recycles the bitmap it produced.
 */
package com.rensafen.mercari.manager;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uk.mercariapp.mercari.R;

public class BitmapCropper {
    public static String cropToFile(final Bitmap bitmap, final Float scale, final int x, final int y, final int width, final int height, final CacheStorage storage) {
        // The order x, y, width, height is the order cropToFileFromBounds reads by index.
        final ArrayList<Integer> bounds = new ArrayList<>();
        bounds.add(x);
        bounds.add(y);
        bounds.add(width);
        bounds.add(height);
        return cropToFileFromBounds(bitmap, scale, bounds, storage);
    }

    public static String cropToFileFromBounds(final Bitmap bitmap, final Float scale, final ArrayList<Integer> bounds, final CacheStorage storage) {
        // Dividing by scale converts to bitmap pixels, and the int cast truncates. For example,
        // with scale 0.5 a bound of 100 becomes 200.
        int x = (int) (bounds.get(0) / scale);
        int y = (int) (bounds.get(1) / scale);
        int width = (int) (bounds.get(2) / scale);
        int height = (int) (bounds.get(3) / scale);

        // Negative origins are clamped to 0, and the size is cut so the region ends at the bitmap
        // edge. For example, with bitmap width 1000, x 800 and width 300, the width becomes 200.
        if (x <= 0) {
            x = 0;
        }
        if (y <= 0) {
            y = 0;
        }
        if (width + x >= bitmap.getWidth()) {
            width = bitmap.getWidth() - x;
        }
        if (height + y >= bitmap.getHeight()) {
            height = bitmap.getHeight() - y;
        }
        final float mercariSize = 612.0f;
        // Taking the larger ratio makes the shorter side of the crop reach 612. For example, a
        // 306x612 crop gives max 2 and a 612x1224 result. The matrix is used only when scale is
        // below 1; otherwise the crop keeps its pixel size.
        final float max = Math.max(mercariSize / width, mercariSize / height);
        final Matrix matrix;
        if (scale < 1f) {
            matrix = new Matrix();
            matrix.postScale(max, max);
        } else {
            matrix = null;
        }
        Bitmap reused;
        // When this size test holds, the whole bitmap is copied as mutable, using ARGB_8888 if it
        // has no config, and no crop or matrix is applied.
        if (bitmap.getWidth() == width - x && bitmap.getHeight() == height - y) {
            final Bitmap.Config config = bitmap.getConfig();
            reused = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);
        } else {
            try {
                reused = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
            } catch (OutOfMemoryError e) {
                // 処理を一度リトライ. (OOM対策)
                ThisApplication.getInstance().clearMemory();
                // Retried once after clearing app memory; a second OutOfMemoryError propagates to
                // the caller.
                reused = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
            }
        }
        File target = null;
        try {
            // The file name is the current time in milliseconds. On IOException a toast is shown
            // and the error logged, and target stays null.
            target = FileCache.saveBitmapWithQuality(reused, 80, storage, String.valueOf(System.currentTimeMillis()));
        } catch (IOException e) {
            ThisApplication.getInstance().showToast(R.string.error_save_bitmap);
            Logger.error("Camera", "can't save bitmap.", e);
        } finally {
            if (reused != null) {
                reused.recycle();
            }
        }
        // A path is returned only for a file that actually exists; otherwise the result is null.
        if (target != null && target.exists()) {
            return target.toString();
        }
        return null;
    }
}

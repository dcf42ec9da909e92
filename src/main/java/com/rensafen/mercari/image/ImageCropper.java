/*
 * Turns a photo, given as a media id or a file path, into a square center crop saved as a JPEG in
 * cache storage and emits the saved file's absolute path. The id route first looks up the path;
 * both routes then decode and rotate the bitmap, crop it to its shorter side, scale it down to the
 * configured maximum and save it with the configured compression. Each step is a lazy Single, so
 * nothing runs until someone subscribes, and no scheduler is chosen here, so the work runs on the
 * subscribing thread. A blank path or a failed crop or save ends the Single with an error.
 */
package com.rensafen.mercari.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.IOException;

import rx.Single;

public class ImageCropper {
    public static Single<String> cropPhotoItem(PhotoItem photoItem, Context context,
        ImageSizeConfig imageSizeConfig, CacheStorage cacheStorage) {
        // The id route rotates by the item's position; the cast is needed because decodePhotoItem
        // returns a raw Single.
        return loadPathById(photoItem.getPhotoId(), context)
            .flatMap(path -> decodePhotoItem(photoItem, path))
            .flatMap(bitmap -> cropPhotoBitmap(cacheStorage, imageSizeConfig, (Bitmap) bitmap));
    }

    private static Single decodePhotoItem(PhotoItem photoItem, String path) {
        return decodeRotatedAsync(path, photoItem.getPosition());
    }

    private static Single cropPhotoBitmap(CacheStorage cacheStorage, ImageSizeConfig imageSizeConfig,
        Bitmap bitmap) {
        return cropAndSaveAsync(bitmap, cacheStorage, imageSizeConfig);
    }

    public static Single<String> cropImagePathAsync(String imagePath, ImageSizeConfig imageSizeConfig,
        CacheStorage cacheStorage) {
        // A file path is decoded with no rotation.
        return decodeRotatedAsync(imagePath, 0)
            .flatMap(bitmap -> cropImageBitmap(cacheStorage, imageSizeConfig, bitmap));
    }

    private static Single cropImageBitmap(CacheStorage cacheStorage, ImageSizeConfig imageSizeConfig,
        Bitmap bitmap) {
        return cropAndSaveAsync(bitmap, cacheStorage, imageSizeConfig);
    }

    private static Single<String> loadPathById(int photoId, Context context) {
        // Deferred so the cursor lookup runs at subscription, not when the Single is built.
        return Single.defer(() -> resolveImagePath(context, photoId));
    }

    private static Single resolveImagePath(Context context, int photoId) {
        String imagePath = CursorUtils.getImagePathById(context, photoId);
        if (Strings.isBlank(imagePath)) {
            return Single.error(new IllegalArgumentException("Invalid image ID"));
        } else {
            return Single.just(imagePath);
        }
    }

    private static Single<Bitmap> decodeRotatedAsync(String imagePath, int position) {
        return Single.fromCallable(() -> decodeRotated(imagePath, position));
    }

    private static Bitmap decodeRotated(String imagePath, int position) {
        Bitmap src = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        // The position is used as a rotation in degrees, applied with filtering when the rotated
        // copy is created.
        matrix.postRotate(position);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Centers the square along the longer side: 400x300 gives (50, 0), 300x400 gives (0, 50), and
     * a square gives (0, 0); for an odd difference such as 401x300, integer division gives 50,
     * leaving one extra column on the right.
     */
    private static Point computeCropOffset(int width, int height) {
        if (width > height) {
            int offset = (width - height) / 2;
            return new Point(offset, 0);
        } else {
            int offset = (height - width) / 2;
            return new Point(0, offset);
        }
    }

    public static Single<String> cropAndSaveAsync(Bitmap src, CacheStorage cacheStorage,
        ImageSizeConfig config) {
        return Single.fromCallable(() -> cropBitmapToFile(src, config, cacheStorage));
    }

    private static String cropBitmapToFile(Bitmap src, ImageSizeConfig imageSizeConfig,
        CacheStorage cacheStorage) throws IOException {
        Point offset = computeCropOffset(src.getWidth(), src.getHeight());
        // The square's side is the shorter dimension, so the crop always fits inside the source.
        int len = Math.min(src.getWidth(), src.getHeight());
        Matrix matrix = new Matrix();
        // Images are only scaled down: a max size of 1000 and a side of 3000 give a scale of about
        // 0.333 and a 1000x1000 result, while a side of 800 stays at 800.
        if (len > imageSizeConfig.getMaxSize()) {
            float scale = imageSizeConfig.getMaxSize() / (float) len;
            matrix.postScale(scale, scale);
        }
        Bitmap result = Bitmap.createBitmap(src, offset.x, offset.y, len, len, matrix, true);
        if (result == null) {
            throw new IOException("Failed to create cropped bitmap");
        }

        // The millisecond timestamp gives each saved crop its own name.
        String filename = "cropped_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File cacheFile;
        try {
            cacheFile = FileCache.saveBitmapWithQuality(
                result, imageSizeConfig.getCompressPercent(), cacheStorage, filename
            );
        } catch (IOException ex) {
            throw new IOException("Failed to save cropped bitmap : " + ex.getMessage());
        } finally {
            // Even if the image was successfully saved or not, free the bitmap
            result.recycle();
        }

        // A null file from the cache is reported as an IOException, like a failed write.
        if (cacheFile != null) {
            return cacheFile.getAbsolutePath();
        } else {
            throw new IOException("Failed to save cropped bitmap");
        }
    }

}

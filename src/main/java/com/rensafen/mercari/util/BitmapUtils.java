/*
 * Decodes image files and file descriptors into bitmaps, scaled down to fit a requested size and
 * optionally rotated. It also draws small bitmaps: filled triangles, a circular cut-out mask and a
 * centre-cropped square. A scaled decode runs in two passes: a bounds-only decode fills outWidth
 * and outHeight, calculateInSampleSize turns them into a sample factor, and the same options
 * object is reused for the pixel decode. The angle comes from the file's EXIF orientation or from
 * the caller. Rotating builds a new bitmap and recycles the decoded one, and most decode paths
 * clear memory and retry once on OutOfMemoryError.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.lang.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import org.json.JSONObject;

import rx.Single;

public class BitmapUtils {
    public static Bitmap decodeFileScaled(Context context, String filePath, int maxWidth, int maxHeight) {
        // Passes isRotate as false, so the EXIF orientation is never read and the bitmap keeps the
        // stored pixel layout.
        return decodeFile(context, filePath, maxWidth, maxHeight, false);
    }

    // 画像ファイルからBitmapを生成.
    // Androidでメモリが不足しない様に、サイズ制限指定(maxWidth, maxHeight)をする.
    public static Bitmap decodeFile(Context context, String filePath, int maxWidth, int maxHeight, boolean isRotate) {
        Bitmap bitmap = null;

        // A null or blank path returns null without touching the file system.
        if (Strings.isBlank(filePath)) {
            return bitmap;
        }

        float degree = 0.0f;
        if (isRotate) {
            // The angle is read before the bounds pass so calculateInSampleSize can swap width and
            // height for 90 or 270 degrees.
            degree = readExifRotation(filePath);
        }

        BitmapFactory.Options options = null;
        // If either limit is zero or negative, options stays null and the file is decoded at full
        // resolution.
        if (maxWidth > 0 && maxHeight > 0) {
            options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and
            // allocates no pixels. The flag is cleared afterwards so the second decode returns a
            // real bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = calculateInSampleSize(options, degree, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }

        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // The retry happens once. A second OutOfMemoryError propagates to the caller.
            ThisApplication.getInstance().clearMemory();
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        // Only exact right angles are rotated. Any other value, or a failed decode (null), returns
        // the bitmap as decoded.
        if (null != bitmap && (degree == 90.f || degree == 180.f || degree == 270.f)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            Bitmap image;
            try {
                // Passing the rotation matrix with filtering on yields a new bitmap. For 90 or 270
                // degrees its width and height are swapped relative to the decoded one.
                image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                ThisApplication.getInstance().clearMemory();
                image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // The decoded source is recycled once the rotated copy exists, so only the returned
            // bitmap remains usable.
            bitmap.recycle();
            return image;
        } else {
            return bitmap;
        }
    }

    /**
     * Works like decodeFile, but the caller supplies the angle and there is no blank-path check.
     * Any positive degree is applied, not only right angles. Zero or a negative value returns the
     * decoded bitmap unrotated, and width and height are swapped for sampling only at exactly 90
     * or 270.
     */
    public static Bitmap decodeFileRotated(Context context, String filePath, int maxWidth, int maxHeight, int degree) {
        BitmapFactory.Options options = null;
        if (maxWidth > 0 && maxHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = calculateInSampleSize(options, degree, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            ((ThisApplication)context.getApplicationContext()).clearMemory();
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        if (null != bitmap && 0 < degree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            Bitmap image;
            try {
                image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                ((ThisApplication)context.getApplicationContext()).clearMemory();
                image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            bitmap.recycle();
            return image;

        } else {
            return bitmap;
        }
    }

    /**
     * Applies the same two-pass scaling to a file descriptor, with no rotation and no guard on the
     * limits. The bounds pass and the pixel decode read the same descriptor in turn.
     */
    public static Bitmap decodeDescriptorScaled(
            FileDescriptor fileDescriptor,
            int maxWidth,
            int maxHeight
    ) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, 0.0f, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        } catch (OutOfMemoryError e) {
            {
                ThisApplication.getInstance().clearMemory();
                // After the first OutOfMemoryError and a memory clear, the bounds pass and sample
                // size are computed again. inSampleSize and outWidth are captured before the last
                // attempt so a failure report can include them.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                options.inSampleSize = calculateInSampleSize(options, 0, maxWidth, maxHeight);
                options.inJustDecodeBounds = false;
                int inSampleSize = options.inSampleSize;
                int outWidth = options.outWidth;
                try {
                    return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                } catch (OutOfMemoryError eo) {
                    // On a second failure, the current activity's class name and the sizing values
                    // are posted, and the error is rethrown so the caller still sees it.
                    reportOutOfMemory(ThisApplication.getInstance().getCurrentActivity().getClass().getName(), inSampleSize, outWidth, maxWidth);
                    throw eo;
                }
            }
        }
    }

    public static Bitmap decodeDescriptor(FileDescriptor fileDescriptor) {
        try {
            // Decodes at full size with no retry: memory is cleared and the same error is
            // rethrown.
            return BitmapFactory.decodeFileDescriptor(fileDescriptor);
        } catch (OutOfMemoryError e) {
            ThisApplication.getInstance().clearMemory();
            throw e;
        }
    }

    /**
     * sampleSizeを計算する補助メソッド
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, float degree, int maxWidth, int maxHeight) {
        // Returns 1 unless a side exceeds its limit. Otherwise it divides the shorter side by its
        // limit and rounds down. For example, 4000x3000 with limits 1000x1000 gives
        // floor(3000/1000) = 3, and 1080x1920 with limits 540x960 gives floor(1080/540) = 2.
        // Because the shorter side decides, 4000x1000 with limits 1000x1000 gives 1, and the long
        // side stays above its limit.
        int baseWidth = options.outWidth;
        int baseHeight = options.outHeight;
        int inSampleSize = 1;

        // For a quarter turn the output's width is the stored height, so the sides are swapped
        // before comparing; 4000x3000 at 90 degrees is treated as 3000x4000.
        if (degree == 90.f || degree == 270.f) {
            baseWidth = options.outHeight;
            baseHeight = options.outWidth;
        }

        if (baseWidth > maxWidth || baseHeight > maxHeight) {
            //実測値よりもmaxWidth(横)・maxHeight(縦)を超える場合
            if (baseWidth > baseHeight) {
                //横長の場合は縦(height)を基準に縮小率を計算
                inSampleSize = (int) Math.floor((double) baseHeight / (double)maxHeight);
            } else {
                //縦長の場合は横(width)を基準に縮小率を計算
                inSampleSize = (int) Math.floor((double) baseWidth / (double)maxWidth);
            }
        }
        // The inputs and the result are logged only when the Debug tag is enabled.
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "calculateInSampleSize"
                    + " w:" + baseWidth
                    + ", h:" + baseHeight
                    + ", max w:" + maxWidth
                    + ", h:" + maxHeight
                    + ", inSampleSize=" + inSampleSize
            );
        }
        return inSampleSize;
    }

    /**
     * The message lines are joined into one string and placed under the message key of a JSON
     * object, then posted through ApiClient with no callback.
     */
    private static void reportOutOfMemory(String className, int inSampleSize, int outWidth, int maxWidth) {
        final StringBuffer buffer = new StringBuffer()
                .append("Bitmap out of memory error\n")
                .append("ActivityName : " + className + "\n")
                .append("inSampleSize : " + inSampleSize + "\n")
                .append("outWidth : " + outWidth + "\n")
                .append("maxWidth : " + maxWidth);
        JSONObject data = new JSONObject();
        JsonUtils.putOpt(data, "message", buffer.toString());
        ApiClient.post(99, data, null);
    }

    public static void logMemory(String message) {
        // Nothing is measured unless the Camera tag is loggable.
        if (!Logger.isLoggable("Camera")) {
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        // Bytes per MiB, used to convert the runtime figures.
        long mb = 1048576;
        long freeMem = runtime.freeMemory() / mb;
        long totalMem = runtime.totalMemory() / mb;
        long maxMem = runtime.maxMemory() / mb;

        // Logs used heap, then total heap, then the maximum heap, all in MiB. For example, total
        // 64 and free 16 print "48/64" followed by the maximum.
        Logger.debug("Camera", "========= memory " + message + " :" + (totalMem - freeMem) + "/" + totalMem + " " + maxMem);
    }

    public static long getBitmapSize(Bitmap bitmap){
        if (bitmap == null) return -1;
        // Null gives -1. Otherwise the size is bytes per row times rows, including any row
        // padding: a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * JPEG画像の回転角を取得する
     * @param filePath 表示回転角を表すEXIF の取得したい画像の絶対パス
     * @return 画像の回転角(0, 90, 180, 270).
     */
    public static float readExifRotation(String filePath) {
        // An empty or null path means no rotation, and no file is opened.
        if (TextUtils.isEmpty(filePath)) {
            return 0.0f;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing orientation tag defaults to 1, the normal orientation, which maps to 0
            // degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            return exifToDegrees(orientation);

        } catch (IOException e) {
            // EXIFの取得に失敗した場合は回転角度なしとする
            e.printStackTrace();
            // An unreadable file counts as unrotated, so decodeFile then decodes without rotating.
            return 0.0f;
        }
    }

    // EXIFの保持する回転角を角度(0-360)に変換する
    private static float exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to an angle. Mirrored and transposed orientations fall
        // to the default and give 0, so any flip is ignored.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90.0f;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180.0f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270.0f;
            // EXIFにない回転角度は0とする
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return 0.0f;
        }
    }

    public static Single<Bitmap> loadRotatedAsync(File imgFile, final int rotate) {
        // Nothing runs until subscription. The full-resolution decode and rotation then run on the
        // subscriber's thread or scheduler, and any exception is delivered as the Single's error.
        return Single.fromCallable(() -> rotateFile(imgFile, rotate));
    }

    private static Bitmap rotateFile(File imgFile, final int rotate) {
        // There is no sampling and no retry on memory errors. If the file cannot be decoded, this
        // is null, the next call throws, and the Single reports that as an error.
        Bitmap bitmapTmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap result = Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight(), matrix, true);
        bitmapTmp.recycle();
        return result;
    }

    public static Bitmap createTriangle(int width, int height, int color) {
        // Direction 0 is the triangle with its base on the bottom edge and its apex at the top
        // centre.
        return createTriangleWithDirection(width, height, color, 0);
    }

    public static Bitmap createTriangleWithDirection(int width, int height, int color, int direction) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the filled triangle carries
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();

        Path path;
        // Direction 0 puts the apex at the top, 1 at the left and 3 at the bottom. Every other
        // value, including 2, uses the path with its apex at the right edge's middle.
        switch(direction) {
            case 0:
                path = trianglePathDown(width, height);
                break;
            case 1:
                path = trianglePathLeft(width, height);
                break;
            case 3:
                path = trianglePathUp(width, height);
                break;
            default:
                path = trianglePathRight(width, height);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // FILL_AND_STROKE also strokes the outline, so the triangle covers its whole bounding box
        // up to the edges.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);

        canvas.drawPath(path, paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * The vertices are fractions of the size: base on the left edge, apex at the middle of the
     * right edge.
     */
    private static Path trianglePathRight(float width, float height) {
        Path path = new Path();
        path.moveTo(0 * width, 0 * height);
        path.lineTo(0 * width, 1 * height);
        path.lineTo(1 * width, 0.5f * height);

        return path;
    }

    /**
     * Base along the bottom edge, apex at the top centre.
     */
    private static Path trianglePathDown(float width, float height) {
        Path path = new Path();
        path.moveTo(0 * width, 1 * height);
        path.lineTo(1 * width, 1 * height);
        path.lineTo(0.5f * width, 0 * height);

        return path;
    }

    /**
     * Base on the right edge, apex at the middle of the left edge.
     */
    private static Path trianglePathLeft(float width, float height) {
        Path path = new Path();
        path.moveTo(1 * width, 0 * height);
        path.lineTo(0 * width, 0.5f * height);
        path.lineTo(1 * width, 1 * height);

        return path;
    }

    /**
     * Base along the top edge, apex at the bottom centre.
     */
    private static Path trianglePathUp(float width, float height) {
        Path path = new Path();
        path.moveTo(0 * width, 0 * height);
        path.lineTo(1 * width, 0 * height);
        path.lineTo(0.5f * width, 1 * height);

        return path;
    }

    public static Bitmap createCircleMaskBitmap(int width, int height, int color) {
        // The mask covers the whole rectangle except a circle centred at half the width and
        // height. With integer division, width 101 gives radius 50. If the height is less than the
        // width, the circle is clipped at the top and bottom.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final int radius = width / 2;

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Path path = new Path();
        path.addRect(0, 0, width, height, Path.Direction.CW); // 外枠作成
        path.addCircle(radius, (int) (height / 2), radius, Path.Direction.CCW); // 内側作成
        // The rectangle runs clockwise and the circle counter-clockwise. Under the default
        // non-zero winding fill the circle's inside nets to zero and stays transparent, so the
        // colour only fills the area around it.
        canvas.drawPath(path, paint);

        return bitmap;
    }

    /**
     * Takes the centred square whose side is the shorter dimension. The source bitmap is left as
     * it is, and the returned square is a new bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int max = Math.max(w, h);
        int min = Math.min(w, h);

        boolean isVertical = (w < h);

        Rect rectDst = new Rect(0, 0, min, min);
        Bitmap square = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);

        // For 400x300, min is 300 and the margin is 50, so the source rectangle becomes (50, 0,
        // 350, 300). An odd difference rounds down, so one extra column or row is dropped on the
        // far side.
        int margin = (max - min) / 2;

        Rect rectSrc = new Rect(0, 0, min, min);

        if (isVertical) {
            rectSrc.top += margin;
            rectSrc.bottom += margin;
        } else {
            rectSrc.left += margin;
            rectSrc.right += margin;
        }

        Canvas canvas = new Canvas(square);
        // The source and destination rectangles are the same size, so the pixels are copied
        // without scaling; the null paint draws with default settings.
        canvas.drawBitmap(bitmap, rectSrc, rectDst, null);
        return square;
    }
}

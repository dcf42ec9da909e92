package com.rensafen.mercari.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Single;

/**
 * Camera sizes, orientation and the crop of a taken picture to the square the view finder shows.
 */
public class CameraUtil {

    public enum CameraDevice {
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

        public final int facing;

        CameraDevice(int facing) {
            this.facing = facing;
        }

        /**
         * The id of the first camera facing this way, or -1 when the device has none.
         */
        public int findCameraId() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * The largest preview size whose aspect ratio is closest to the view's, in landscape terms.
     */
    public static Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double targetRatio = (double) Math.max(width, height) / Math.max(1, Math.min(width, height));
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.max(1, Math.min(size.width, size.height));
            double diff = Math.abs(ratio - targetRatio);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The largest picture size with the preview's aspect ratio; the largest of all when none has it.
     */
    public static Camera.Size choosePictureSize(Camera.Parameters parameters, Camera.Size previewSize) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (previewSize != null && (long) size.width * previewSize.height == (long) size.height * previewSize.width
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    /**
     * @throws IllegalStateException when the camera can't take JPEG pictures
     */
    public static void setJpegPictureFormat(Camera.Parameters parameters) {
        List<Integer> formats = parameters.getSupportedPictureFormats();
        if (formats != null && !formats.contains(ImageFormat.JPEG)) {
            throw new IllegalStateException("JPEG is not supported");
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
    }

    /**
     * Scales size so its shorter side is shortSide, e.g. 720x1280 with 1080 gives 1080x1920.
     */
    public static Point calculateScaledSize(Camera.Size size, int shortSide) {
        int shorter = Math.max(1, Math.min(size.width, size.height));
        float scale = (float) shortSide / shorter;
        return new Point(Math.round(size.width * scale), Math.round(size.height * scale));
    }

    /**
     * Degrees the preview must turn so it stands upright on this display.
     */
    public static int getDisplayOrientation(Display display, Camera.CameraInfo info) {
        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Turns the JPEG upright, cuts out the square of side size at offset in a view finder
     * viewWidth wide, scales it down to the configured maximum and saves it in storage.
     */
    public static Single<File> cropAndSaveImage(final byte[] jpeg, final Context context, final Point offset,
            final int viewWidth, final int size, final int orientation, final String filename,
            final CacheStorage storage, final ImageSizeConfig config) {
        return Single.fromCallable(() -> {
            Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (src == null) {
                throw new IOException("Can't decode the taken picture");
            }
            Matrix rotate = new Matrix();
            rotate.postRotate(orientation);
            Bitmap upright = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), rotate, true);
            float scale = (float) upright.getWidth() / Math.max(1, viewWidth);
            int x = Math.min(Math.max(0, Math.round(offset.x * scale)), upright.getWidth() - 1);
            int y = Math.min(Math.max(0, Math.round(offset.y * scale)), upright.getHeight() - 1);
            int side = Math.min(Math.round(size * scale), Math.min(upright.getWidth() - x, upright.getHeight() - y));
            Matrix shrink = new Matrix();
            if (side > config.getMaxSize()) {
                float ratio = config.getMaxSize() / (float) side;
                shrink.postScale(ratio, ratio);
            }
            Bitmap cropped = Bitmap.createBitmap(upright, x, y, side, side, shrink, true);
            try {
                File file = FileCache.saveBitmapWithQuality(cropped, config.getCompressPercent(), storage, filename);
                if (file == null) {
                    throw new IOException("Failed to save the taken picture");
                }
                return file;
            } finally {
                cropped.recycle();
            }
        });
    }
}

package com.rensafen.mercari.lang;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.FileIo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images into the file cache ({@link ImageCache#getCacheFile}), decodes them to the size
 * asked for and keeps the bitmap in {@link BitmapCache}; callbacks run on the main thread.
 */
public class ImageFetcher {

    public interface ImageCallback {
        /**
         * False once the caller no longer wants the result; then it is not told.
         */
        boolean isActive();

        void onLoaded(String url);
    }

    public interface CacheDirListener {
        void onCacheDirChanged();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean paused;

    public ImageFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Makes the image at url available as a local file; a local path is used as it is.
     */
    public void fetch(Context context, final String url, final ImageCallback callback) {
        ThreadPool.execute(() -> {
            download(url);
            deliver(url, callback);
        });
    }

    /**
     * Loads the image at url scaled to fit width x height into {@link BitmapCache}.
     */
    public void fetch(final String url, final int width, final int height, final ImageCallback callback) {
        ThreadPool.execute(() -> {
            final File file = download(url);
            if (file != null && callback.isActive()) {
                final Bitmap bitmap = BitmapUtils.decodeFileScaled(context, file.getAbsolutePath(),
                        Math.max(width, 1), Math.max(height, 1));
                BitmapCache.getInstance().putBitmap(url, bitmap);
            }
            deliver(url, callback);
        });
    }

    /**
     * Stops new downloads until {@link #changeCacheDir} runs; downloads already running finish.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resumes after the cache directory moved; listener (may be null) is told on the main thread.
     */
    public void changeCacheDir(final CacheDirListener listener) {
        paused = false;
        if (listener != null) {
            mainHandler.post(listener::onCacheDirChanged);
        }
    }

    private void deliver(final String url, final ImageCallback callback) {
        mainHandler.post(() -> {
            if (callback.isActive()) {
                callback.onLoaded(url);
            }
        });
    }

    private File download(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            final File local = new File(url);
            return local.isFile() ? local : null;
        }
        final File file = ImageCache.getCacheFile(url);
        if (file.isFile()) {
            return file;
        }
        if (paused || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
            return null;
        }
        File tmp = null;
        try {
            tmp = File.createTempFile(file.getName() + ".dl", ".tmp", file.getParentFile());
            final InputStream in = new URL(url).openStream();
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                FileIo.copyStream(in, out);
            } finally {
                in.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return file.isFile() ? file : null;
            }
            return file;
        } catch (Exception e) {
            Logger.error("Cache", "can't get image " + url, e);
            if (tmp != null) {
                tmp.delete();
            }
            return null;
        }
    }
}

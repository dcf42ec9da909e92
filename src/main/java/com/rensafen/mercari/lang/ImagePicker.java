/*
 * Base class that turns a picked photo, given as a picker Intent, a trimmed-photo list or a
 * content Uri, into a local file path and passes it to the subclass through onImageReady or
 * onImageLoadFailed. A path starting with "http" is fetched and cached through ImageCacheHelper; a
 * plain file path is handed over at once; when no path can be resolved, the content stream is
 * copied into cache storage on an AsyncTask. Trimmed photos are decoded scaled to the camera
 * config maximum size, saved again as a "fixed" JPEG-quality file, and passed on. The optional
 * PickerCallback brackets the slower paths with onPickStart and onPickEnd, and failures show a
 * toast.
 */
package com.rensafen.mercari.lang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.camera.ImageCacheHelper;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import uk.mercariapp.mercari.R;

/**
 * 写真をユーザーにピックさせるインターフェースらしい
 */
abstract public class ImagePicker {
    private Context context;
    /**
     * May be null; every use checks for null before calling it.
     */
    PickerCallback callback;
    private final ImageSizeConfig cameraConfig;
    private final ImageFetcher fetcher;

    public void setCallback(PickerCallback pc) {
        callback = pc;
    }

    public interface PickerCallback {
        void onPickStart();

        void onPickEnd();
    }

    private final CacheStorage storageConfig;

    public ImagePicker(Context context, ImageSizeConfig cameraConfig, ImageFetcher fetcher, CacheStorage storageConfig) {
        this.context = context;
        this.cameraConfig = cameraConfig;
        this.fetcher = fetcher;
        this.storageConfig = storageConfig;
    }

    @Deprecated
    public void handleIntent(Intent intent, Context context) {
        String path = Strings.getFilePath(context, intent.getData());
        if (null != path) {
            // A path starting with "http" means the image is remote, so it is downloaded and
            // cached under the "google_photo" type before it is used.
            if (path.startsWith("http")) {
                if (callback != null) {
                    callback.onPickStart();
                }
                ImagePicker picker = this;
                ImageCacheHelper.fetchAndCacheImage(path, storageConfig, "google_photo", fetcher, cameraConfig)
                        .subscribe(downloadedPath -> picker.onImageDownloaded(downloadedPath), error -> picker.onFailure(error));
            } else {
                // A path resolved directly to a local file is used as is, with no copy and no pick
                // callbacks.
                onImageReady(path);
            }
        } else {
            // When no file path can be resolved, the raw content stream is copied into cache
            // storage off the main thread.
            loadAsync(intent.getData());
        }
    }

    private void onImageDownloaded(String path) {
        if (callback != null) {
            callback.onPickEnd();
        }
        onImageReady(path);
    }

    private void onFailure(Throwable error) {
        showError();
    }

    @Deprecated
    public void handleTrimmedPhotos(Intent data) {
        ArrayList<String> paths = data.getStringArrayListExtra("trimmed_photo_paths");
        // Only the first trimmed photo is used; an empty list gives a null Uri.
        Uri uri = paths.isEmpty() ? null : Uri.parse(paths.get(0));
        handleUri(uri);
    }

    private void handleUri(Uri uri) {
        try {
            String path = resolvePath(uri);
            if (path == null) {
                showError();
            } else {
                handleContentUri(Uri.parse(path));
            }
        } catch (IOException e) {
            showError();
        }
    }

    private String resolvePath(Uri uri) throws IOException {
        String path = Strings.getFilePath(context, uri);
        Bitmap bitmap;
        try {
            // Decoding is scaled so neither side exceeds the configured max size, to limit memory
            // use.
            bitmap = BitmapUtils.decodeFileScaled(context, path, cameraConfig.getMaxSize(), cameraConfig.getMaxSize());
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, app memory is cleared and the decode is tried once more; a
            // second OutOfMemoryError is not caught.
            ThisApplication.getInstance().clearMemory();
            bitmap = BitmapUtils.decodeFileScaled(context, path, cameraConfig.getMaxSize(), cameraConfig.getMaxSize());
        }
        if (bitmap == null) {
            return null;
        } else {
            try {
                // The re-encoded file gets the configured compression percent; the bitmap is
                // recycled in finally, after saving, whether or not the save succeeds.
                File file = saveBitmap(bitmap, "fixed");
                return file.toURI().getPath();
            } finally {
                bitmap.recycle();
            }
        }
    }

    public File saveBitmap(Bitmap bitmap, String type) throws IOException {
        return FileCache.saveBitmapWithQuality(bitmap, cameraConfig.getCompressPercent(), storageConfig, type);
    }

    private void handleContentUri(Uri uri) {
        String path = Strings.getFilePath(context, uri);
        if (path == null) {
            showError();
        } else {
            // A resolvable path is passed to onImageLoadFailed, and an unresolvable one shows the
            // error toast.
            onImageLoadFailed(path);
        }
    }

    private void loadAsync(final Uri uri) {
        new AsyncTask<Uri, Void, String>() {
            @Override
            protected String doInBackground(Uri... params) {
                return copyToCache(params);
            }

            @Override
            protected void onPostExecute(String filePath) {
                handleResult(filePath);
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPickStart();
                }
            }

            // Runs on the background thread; a null Uri, an IOException or a null saved file all
            // yield null, which handleResult turns into the error toast.
            protected String copyToCache(Uri... params) {
                Uri input = params[0];
                if (input == null) {
                    return null;
                }
                InputStream in = null;
                try {
                    in = context.getContentResolver().openInputStream(input);
                    File file = FileCache.saveStream(in, storageConfig, "fixed");
                    return file == null ? null : file.getAbsolutePath();
                } catch (IOException e) {
                    return null;
                } finally {
                    // The stream is closed on every path, including when opening it failed and in
                    // is still null.
                    FileIo.closeQuietly(in);
                }
            }

            // Runs on the main thread after the copy; onPickEnd is called before the result is
            // handled, whether the copy succeeded or not.
            protected void handleResult(String filePath) {
                if (callback != null) {
                    callback.onPickEnd();
                }
                if (filePath != null) {
                    Uri input = Uri.parse(filePath);
                    // The saved path is parsed as a Uri and only its path part is passed on.
                    onImageReady(input.getPath());
                } else {
                    showError();
                }
            }
        }.execute(uri);
    }

    protected void showError() {
        ThisApplication.getInstance().showToast(R.string.error_cannot_get_picture);
    }

    abstract protected void onImageReady(String path);

    abstract protected void onImageLoadFailed(String filePath);
}

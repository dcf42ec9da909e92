/*
 * Downloads image URLs into files named by an MD5 hash of the URL and reports each result on the
 * main thread to the listeners waiting on that URL. A DownloadTask copies the URL's bytes into its
 * file, then posts message 1 on success or 2 on any exception to a main-looper handler. The
 * handler passes the task to ThreadPool.removeWorker and calls notifyLoaded. notifyLoaded takes
 * the URL's PendingCallbacks out of pendingLoads and calls each listener still reachable with the
 * file, or with null after a failure. getCacheFile and getStorageFile give the same hashed name in
 * two different directories.
 */
package com.rensafen.mercari.lang;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.FileIo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCache {
    /**
     * Maps a URL to the listeners waiting for its download; all access is synchronized on the map
     * itself.
     */
    private static HashMap<String, PendingCallbacks> pendingLoads = new HashMap<String, PendingCallbacks>();

    /**
     * ダウンロード完了(1)・失敗(2)を受け取り、待っているリスナーに通知する
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            DownloadTask task = (DownloadTask) msg.obj;
            ThreadPool.removeWorker(task);
            switch (msg.what) {
                case 1: {
                    notifyLoaded(task.url, task.file);
                    break;
                }
                case 2: {
                    notifyLoaded(task.url, null);
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Removing the entry before delivering means each listener set is notified at most once, and a
     * later request for the same URL starts a new entry.
     */
    private static void notifyLoaded(String url, File file) {
        PendingCallbacks callbacks;
        // Only the map removal is under the lock, so listener code runs without holding
        // pendingLoads.
        synchronized (pendingLoads) {
            callbacks = pendingLoads.remove(url);
        }
        if (callbacks != null) {
            callbacks.deliver(url, file);
        }
    }

    private static class DownloadTask implements Runnable {
        private String url;
        private File file;

        @Override
        public void run() {
            if (Logger.isLoggable("Cache")) {
                Logger.debug("Cache", "start download file from " + url + " to " + file.getAbsolutePath() + ", ThreadId=" + Thread.currentThread().getId());
            }

            try {
                URL thisUrl = new URL(url);
                URLConnection conn = thisUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    FileIo.copyStream(is, out);
                } finally {
                    try {
                        // The nested finally closes the output stream even when closing the input
                        // stream throws.
                        is.close();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                if (Logger.isLoggable("Cache")) {
                    Logger.debug("Cache", "=== end download url: " + url + " to " + file.getAbsolutePath() + ", ThreadId=" + Thread.currentThread().getId());
                }
                // The task itself is the message payload, so the main-thread handler can read its
                // url and file.
                handler.sendMessage(handler.obtainMessage(1, this));
            } catch (Exception e) {
                Logger.error("Cache", "can't get image " + e.getMessage(), e);
                // Any failure, whether a bad URL, a connection error or a write error, is reported
                // as message 2, and listeners receive a null file.
                handler.sendMessage(handler.obtainMessage(2, this));
            }
        }
    }

    private static class PendingCallbacks {
        /**
         * Listeners are held weakly, so a listener that is no longer referenced elsewhere is
         * skipped silently instead of being kept alive by a pending download.
         */
        ArrayList<WeakReference<ImageLoadListener>> listeners = new ArrayList<WeakReference<ImageLoadListener>>();

        void deliver(String url, File file) {
            for (WeakReference<ImageLoadListener> listenerRef : listeners) {
                ImageLoadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onImageLoaded(url, file);
                }
            }
        }
    }

    public interface ImageLoadListener {
        public void onImageLoaded(String url, File file);
    }

    public static File getCacheFile(String url) {
        // This lives in a cached_bitmaps subdirectory of the general cache dir, while
        // getStorageFile uses the bitmap cache dir directly; both use the same hashed file name.
        File cacheDir = new File(CacheDirs.getCacheDir(), "cached_bitmaps");
        return new File(cacheDir, hashName(url));
    }

    public static File getStorageFile(String url) {
        return new File(CacheDirs.getBitmapCacheDir(), hashName(url));
    }

    /**
     * URLのMD5からキャッシュファイル名を作る
     */
    private static String hashName(String url) {
        StringBuffer sbuf = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(url.getBytes());
            byte[] bytes = md5.digest();
            // Each digest byte is shifted into 0..255 and written as hex without zero padding, so
            // -1 becomes "ff" and 5 becomes "5"; changing this format would change the file name
            // of every cached URL.
            for (int i = 0, len = bytes.length; i < len; ++i) {
                int value = bytes[i];
                if (value < 0) {
                    value += 256;
                }
                sbuf.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on the Java platform, so this path is not expected in
            // practice.
            throw new RuntimeException("No Md5 Algorithm", e);
        }
        sbuf.append(".img");
        return sbuf.toString();
    }
}

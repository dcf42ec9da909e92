/*
 * Process-wide in-memory bitmap cache keyed by strings, bounded by total bitmap bytes instead of
 * entry count. getInstance creates the single instance on first use. The constructor sizes an
 * LruCache from the device memory class and weighs each entry by its pixel bytes. Every read and
 * write is wrapped in synchronized on the cache object, and recycled bitmaps are never handed
 * back: they are refused on put and purged on get.
 */
package com.rensafen.mercari.lang;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.rensafen.mercari.ThisApplication;

/**
 * ビットマップのキャッシュを保持するクラス
 */
public class BitmapCache {
    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // サイズはメモリクラスの4分の1にする
        int size = ((ActivityManager) ThisApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1048576 / 4;
        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Because sizeOf returns bytes, the cache limit is measured in bytes and not in
                // entries.
                return bitmapSize(key, value);
            }

            /**
             * ビットマップのサイズを返す。nullは0
             */
            protected int bitmapSize(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }
                // A 1000-pixel-wide ARGB_8888 bitmap has 4000 row bytes, so a height of 500 weighs
                // 2000000 bytes, and about 8 of them fill a 16 MB limit.
                return value.getRowBytes() * value.getHeight();
            }

            /**
             * Runs on eviction, removal and replacement alike. The bitmap is not recycled: one
             * handed out by getBitmap may still be drawn, so the garbage collector frees it once
             * nothing holds it.
             */
            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }
        };
    }

    public Bitmap getBitmap(String key) {
        synchronized (cache) {
            Bitmap value = cache.get(key);
            if (value == null) {
                return null;
            }
            // A bitmap recycled elsewhere after it was cached can no longer be drawn, so it is
            // dropped and reported as a miss, letting the caller reload it.
            if (value.isRecycled()) {
                cache.remove(key);
                return null;
            }
            return value;
        }
    }

    public void putBitmap(String key, Bitmap value) {
        // Null and already recycled bitmaps are ignored, so the cache only ever holds drawable
        // bitmaps at the moment they are put.
        if (value != null && !value.isRecycled()) {
            synchronized (cache) {
                cache.put(key, value);
            }
        }
    }

    public void removeBitmap(String pictureUrl) {
        synchronized (cache) {
            cache.remove(pictureUrl);
        }
    }

    public void clear() {
        synchronized (cache) {
            // evictAll triggers entryRemoved for every entry as it empties the cache.
            cache.evictAll();
        }
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }
}

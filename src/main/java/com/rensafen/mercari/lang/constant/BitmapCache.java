/*
 * Holds decoded bitmaps in memory by URL within a 5 MB byte budget, through one lazily created
 * shared instance. Entries are weighed in bytes, any bitmap the cache drops or replaces is
 * recycled, and get and put both lock on the cache.
 */
package com.rensafen.mercari.lang.constant;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.rensafen.mercari.util.DeviceInfo;

public class BitmapCache {
    private static BitmapCache instance;
    private LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        if (instance == null) instance = new BitmapCache();
        return instance;
    }

    private BitmapCache() {
        // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, so one 4,000,000-byte bitmap leaves
        // about 1.2 MB before the least recently used entries are evicted.
        cache = new LruCache(5 * 1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                recycleEvicted(evicted, (String)key, (Bitmap)oldValue, (Bitmap)newValue);
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfBitmap((String)key, (Bitmap) value);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                if (bitmap == null) {
                    return 0;
                }

                // On API 19 and later the whole allocated buffer is counted, even when a reused
                // bitmap holds a smaller image. Otherwise, or if that call throws
                // NullPointerException, the byte count of the current pixels is used.
                if (DeviceInfo.isSdkAtLeast19()) {
                    try {
                        return bitmap.getAllocationByteCount();
                    } catch (NullPointerException e) {
                    }
                }
                return bitmap.getByteCount();
            }

            protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // The evicted flag is ignored, so explicit removal and replacement also recycle.
                // Putting the same bitmap again skips recycling, and an already recycled one, such
                // as get removes, is left alone.
                if (oldValue != newValue && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };
    }

    public Bitmap get(String url) {
        synchronized (cache) {
            Bitmap value = cache.get(url);
            if (value == null) {
                return null;
            }

            // A bitmap recycled elsewhere while still cached is dropped and reported as a miss.
            if (value.isRecycled()) {
                cache.remove(url);
                return null;
            }

            return value;
        }
    }

    public void put(String url, Bitmap bitmap) {
        // The bitmap is null or recycled.
        if (bitmap == null || bitmap.isRecycled()) return;
        synchronized (cache) {
            cache.put(url, bitmap);
        }
    }
}

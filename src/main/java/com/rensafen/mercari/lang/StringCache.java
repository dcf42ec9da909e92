/*
 * Process-wide LRU cache of strings keyed by string; empty and null strings are never returned.
 */
package com.rensafen.mercari.lang;

import android.support.v4.util.LruCache;

/**
 * 文字列のキャッシュを保持するクラス
 */
public class StringCache {
    private static StringCache instance = null;
    /**
     * Entries are counted as 1 each with the default sizeOf, so the limit is 102400 strings
     * regardless of their length.
     */
    private LruCache<String, String> cache = new LruCache<>(100 * 1024);

    public String get(String key) {
        synchronized (cache) {
            String value = cache.get(key);
            if (value == null) {
                return null;
            }
            if (value.length() == 0) {
                cache.remove(key);
                return null;
            }
            return value;
        }
    }

    public void put(String key, String value) {
        // Null and empty values are ignored, matching get, which treats an empty string as a miss.
        if (value == null || value.length() == 0) {
            return;
        }
        cache.put(key, value);
    }

    @Deprecated
    static public StringCache getInstance() {
        if (instance == null) {
            instance = new StringCache();
        }
        return instance;
    }
}

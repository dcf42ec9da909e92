/*
 * Process-wide LRU cache of string lists keyed by string, created on first getInstance. get runs
 * under a lock on the cache and treats an empty list as a miss.
 */
package com.rensafen.mercari.lang;

import android.support.v4.util.LruCache;

import java.util.List;

/**
 * リストのキャッシュを保持するクラス
 */
public class ListCache {
    private static ListCache instance = null;
    /**
     * No sizeOf override is given, so each entry counts as 1 and the limit is 102400 entries, not
     * bytes.
     */
    private LruCache<String, List<String>> cache = new LruCache<>(100 * 1024);

    private ListCache() {
    }

    public List<String> get(String key) {
        synchronized (cache) {
            List<String> value = cache.get(key);
            if (value == null) {
                return null;
            }
            // An empty list is evicted and reported as a miss, the same as an absent key.
            if (value.isEmpty()) {
                cache.remove(key);
                return null;
            }
            return value;
        }
    }

    static public ListCache getInstance() {
        if (instance == null) {
            instance = new ListCache();
        }
        return instance;
    }
}

/*
 * Holds ApiCache instances by id and, for each cache id, the listeners told of changes.
 * ApiCache.notifyUpdated and notifyDeleted call in here, and dispatch delivers each notice on the
 * main thread, posting it there when it is raised on another thread. One lazily created instance
 * is reached through getInstance.
 */
package com.rensafen.mercari.api.cache;

import android.util.SparseArray;

import com.rensafen.mercari.ThisApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * キャッシュ管理.
 * 現状、キャッシュの追加・削除・変更を監視し、コールバック.
 */
public class CacheManager {
    private SparseArray<ApiCache> caches = new SparseArray<>();
    /**
     * Listener lists keyed by cache id; a listener registered under one id hears only that id's
     * notices.
     */
    private SparseArray<List<ChangeListener>> listeners = new SparseArray<>();

    public interface ChangeListener {
        public void onChanged(int cacheId, Object obj);

        public void onRemoved(int cacheId, Object obj);
    }

    private CacheManager() {

    }

    /**
     * The identity check keeps a listener from being added twice, so a single removeListener call
     * fully removes it.
     */
    public void addListener(int cacheId, ChangeListener listener) {
        List<ChangeListener> list = listeners.get(cacheId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(cacheId, list);
        }
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (list.get(i) == listener) {
                // すでに登録済みのため、処理しない
                return;
            }
        }
        list.add(listener);
    }

    public void removeListener(int cacheId, ChangeListener listener) {
        List<ChangeListener> list = listeners.get(cacheId);
        if (list == null) {
            return;
        }
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ChangeListener l = list.get(i);
            if (l == listener) {
                list.remove(l);
                break;
            }
        }
    }

    public void notifyUpdated(final int cacheId, final Object obj) {
        dispatch(cacheId, obj, true);
    }

    public void notifyDeleted(final int cacheId, final Object obj) {
        dispatch(cacheId, obj, false);
    }

    /**
     * When the notice is posted, the listener list is read only when the runnable runs, so
     * listeners added or removed in between are reflected.
     */
    private void dispatch(final int cacheId, final Object obj, final boolean changed) {
        if (ThisApplication.isMainThread()) {
            dispatchToListeners(cacheId, obj, changed);
        } else {
            ThisApplication.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    dispatchToListeners(cacheId, obj, changed);
                }
            });
        }
    }

    private void dispatchToListeners(int cacheId, Object obj, boolean changed) {
        List<ChangeListener> list = listeners.get(cacheId);
        if (list == null) {
            return;
        }
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without disturbing this loop.
        list = new ArrayList<>(list);
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ChangeListener l = list.get(i);
            if (changed) {
                l.onChanged(cacheId, obj);
            } else {
                l.onRemoved(cacheId, obj);
            }
        }
    }

    public ApiCache getCache(int cacheId) {
        return caches.get(cacheId);
    }

    private void putCache(int cacheId, ApiCache cache) {
        caches.put(cacheId, cache);
    }

    private static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Null is ignored; a cache whose id is already registered replaces the earlier one.
     */
    public static void register(ApiCache cache) {
        if (cache == null) {
            return;
        }
        int id = cache.getId();
        getInstance().putCache(id, cache);
    }

}

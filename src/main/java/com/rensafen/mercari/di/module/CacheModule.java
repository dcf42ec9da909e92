/*
 * Supplies disk response caches for timeline sections, plus a StringCache. Each ResponseCache
 * provider creates a new instance under the application's cache directory, with a CacheKey made of
 * a section name, a .json suffix and Long.MAX_VALUE. Only the name differs among the six
 * providers. The module keeps no fields, so calling a method twice returns two separate objects
 * that use the same key.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;
import com.rensafen.mercari.lang.StringCache;

public class CacheModule {

    /**
     * Only getCacheDir() is read from the Application. The first CacheKey argument is the one
     * value that changes from provider to provider.
     */
    public ResponseCache provideMyLikesCache(Application application) {
        return new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_carousel_my_likes", ".json", Long.MAX_VALUE)
        );
    }

    public ResponseCache provideCuratedItemsCache(Application application) {
        return  new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_curated_items", ".json", Long.MAX_VALUE)
        );
    }

    /**
     * Like its neighbours, this method passes Long.MAX_VALUE unchanged as the last CacheKey
     * argument. Changing it in one provider would make that section differ from the other five.
     */
    public ResponseCache provideBannerCache(Application application) {
        return  new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_banner", ".json", Long.MAX_VALUE)
        );
    }

    public ResponseCache provideRecentlyViewedCache(Application application) {
        return  new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_recently_viewed", ".json", Long.MAX_VALUE)
        );
    }

    public ResponseCache provideRecommendedItemsCache(Application application) {
        return  new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_recommended_items", ".json", Long.MAX_VALUE)
        );
    }

    public ResponseCache provideFollowingItemsCache(Application application) {
        return  new ResponseCache(
                application.getCacheDir(),
                new ResponseCache.CacheKey("timeline_following_items", ".json", Long.MAX_VALUE)
        );
    }

    /**
     * Returns a fresh StringCache on each call and takes no dependencies.
     */
    public StringCache provideGson() {
        return new StringCache();
    }
}

/*
 * Provides a ResponseCache through CacheModule.provideCuratedItemsCache. The Application is
 * supplied lazily by a Provider and resolved only when get() runs. The module's result passes a
 * null check before Dagger sees it.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CuratedItemsCacheFactory implements Factory<ResponseCache> {
    private final CacheModule module;

    /**
     * Held as a Provider, not an Application, so the Application is not requested at construction
     * time.
     */
    private final Provider<Application> applicationProvider;

    public CuratedItemsCacheFactory(CacheModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Each call repeats the provider lookup and the module call; reuse of the cache depends on
     * CacheModule.
     */
    @Override
    public ResponseCache get() {
        return provideCuratedItemsCache(module, applicationProvider);
    }

    public static ResponseCache provideCuratedItemsCache(CacheModule instance, Provider<Application> applicationProvider) {
        return proxyProvideCuratedItemsCache(instance, applicationProvider.get());
    }

    public static CuratedItemsCacheFactory create(CacheModule module, Provider<Application> applicationProvider) {
        return new CuratedItemsCacheFactory(module, applicationProvider);
    }

    /**
     * A null cache from the module becomes a NullPointerException with this message.
     */
    public static ResponseCache proxyProvideCuratedItemsCache(CacheModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideCuratedItemsCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

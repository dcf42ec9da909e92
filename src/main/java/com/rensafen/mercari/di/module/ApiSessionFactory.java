/*
 * Produces a ResponseCache for Dagger from CacheModule.provideRecentlyViewedCache. The chain runs
 * get(), then provideApiSession, then proxyProvideApiSession. The Application is fetched from its
 * provider just before the module call.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiSessionFactory implements Factory<ResponseCache> {
    private final CacheModule module;

    private final Provider<Application> applicationProvider;

    public ApiSessionFactory(CacheModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * The module and provider are fixed at construction, but each get() performs a fresh lookup
     * and module call.
     */
    @Override
    public ResponseCache get() {
        return provideApiSession(module, applicationProvider);
    }

    public static ResponseCache provideApiSession(CacheModule instance, Provider<Application> applicationProvider) {
        return proxyProvideApiSession(instance, applicationProvider.get());
    }

    public static ApiSessionFactory create(CacheModule module, Provider<Application> applicationProvider) {
        return new ApiSessionFactory(module, applicationProvider);
    }

    /**
     * A null return from provideRecentlyViewedCache ends here in a NullPointerException instead of
     * reaching the caller.
     */
    public static ResponseCache proxyProvideApiSession(CacheModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideRecentlyViewedCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

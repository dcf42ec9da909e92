/*
 * Routes Dagger requests through get() to the static provide method. That method pulls the
 * Application from its provider on each call, hands it to the module, and fails fast with a
 * NullPointerException if nothing is returned.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the ResponseCache from CacheModule.provideBannerCache. It is one of several factories
 * here that yield ResponseCache.
 */
public final class ApiTokenFactory implements Factory<ResponseCache> {
    /**
     * The module object that owns the banner cache method; every call is made on this same
     * instance.
     */
    private final CacheModule module;

    private final Provider<Application> applicationProvider;

    public ApiTokenFactory(CacheModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public ResponseCache get() {
        return provideApiToken(module, applicationProvider);
    }

    /**
     * The Application is resolved here, at call time, not when the factory is built, so each
     * request sees the provider's current answer.
     */
    public static ResponseCache provideApiToken(CacheModule instance, Provider<Application> applicationProvider) {
        return proxyProvideApiToken(instance, applicationProvider.get());
    }

    public static ApiTokenFactory create(CacheModule module, Provider<Application> applicationProvider) {
        return new ApiTokenFactory(module, applicationProvider);
    }

    public static ResponseCache proxyProvideApiToken(CacheModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideBannerCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

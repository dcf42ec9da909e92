/*
 * Gives Dagger a ResponseCache built by CacheModule.provideFollowingItemsCache. get() resolves the
 * Application through its provider and delegates to the static proxy, which null-checks the
 * module's result.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiEndpointFactory implements Factory<ResponseCache> {
    private final CacheModule module;

    private final Provider<Application> applicationProvider;

    public ApiEndpointFactory(CacheModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * No caching happens here: every get() repeats the provider lookup and the module call.
     */
    @Override
    public ResponseCache get() {
        return provideApiEndpoint(module, applicationProvider);
    }

    public static ResponseCache provideApiEndpoint(CacheModule instance, Provider<Application> applicationProvider) {
        return proxyProvideApiEndpoint(instance, applicationProvider.get());
    }

    public static ApiEndpointFactory create(CacheModule module, Provider<Application> applicationProvider) {
        return new ApiEndpointFactory(module, applicationProvider);
    }

    /**
     * Takes the Application directly, so a caller already holding one needs no Provider. A null
     * from the module becomes a NullPointerException with the message below.
     */
    public static ResponseCache proxyProvideApiEndpoint(CacheModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideFollowingItemsCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

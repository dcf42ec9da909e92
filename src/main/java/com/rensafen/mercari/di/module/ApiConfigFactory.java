/*
 * Supplies a ResponseCache to Dagger by resolving the Application from its provider and passing it
 * to CacheModule.provideRecommendedItemsCache. A null result from the module is rejected rather
 * than returned.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.api.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiConfigFactory implements Factory<ResponseCache> {
    private final CacheModule module;

    private final Provider<Application> applicationProvider;

    public ApiConfigFactory(CacheModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Each call asks applicationProvider for the Application again and invokes the module method
     * again. Whether the same cache instance comes back is decided by CacheModule.
     */
    @Override
    public ResponseCache get() {
        return provideApiConfig(module, applicationProvider);
    }

    public static ResponseCache provideApiConfig(CacheModule instance, Provider<Application> applicationProvider) {
        return proxyProvideApiConfig(instance, applicationProvider.get());
    }

    public static ApiConfigFactory create(CacheModule module, Provider<Application> applicationProvider) {
        return new ApiConfigFactory(module, applicationProvider);
    }

    public static ResponseCache proxyProvideApiConfig(CacheModule instance, Application application) {
        // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
        // module returns null.
        return Preconditions.checkNotNull(instance.provideRecommendedItemsCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

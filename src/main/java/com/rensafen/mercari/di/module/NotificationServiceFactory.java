/*
 * Hands Dagger a SearchRepository built by provideNotificationService. The SearchApi is resolved
 * from its provider on each get(), and the module wraps it in a new repository. The null check
 * sits in the static proxy.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.SearchApi;
import com.rensafen.mercari.repository.SearchRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationServiceFactory implements Factory<SearchRepository> {
    private NotificationModule module;

    /**
     * The SearchApi comes from ServiceModule.provideSearchApi, itself built from the shared client
     * and request factory.
     */
    private Provider<SearchApi> apiProvider;

    public NotificationServiceFactory(NotificationModule module, Provider<SearchApi> apiProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
    }

    @Override
    public SearchRepository get() {
        return provideNotificationService(module, apiProvider);
    }

    public static SearchRepository provideNotificationService(NotificationModule instance, Provider<SearchApi> apiProvider) {
        return proxyProvideNotificationService(instance, apiProvider.get());
    }

    /**
     * The null check only matters if the module changes; the shown version always returns a new
     * object.
     */
    public static SearchRepository proxyProvideNotificationService(NotificationModule instance, SearchApi api) {
        return Preconditions.checkNotNull(instance.provideNotificationService(api), "Cannot return null from a non-@Nullable @Provides method");
    }
}

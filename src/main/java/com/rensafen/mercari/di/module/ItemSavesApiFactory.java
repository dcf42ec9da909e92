/*
 * Builds an ItemSavesApi for Dagger through ServiceModule.provideMvvmItemSavesApi. Two providers
 * feed it: one for the PassThroughCall HTTP wrapper and one for the RequestFactory. Both are
 * resolved on every get() before the module constructs the API object. The result is null-checked.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ItemSavesApiFactory implements Factory<ItemSavesApi> {
    private final ServiceModule module;

    /**
     * Yields the PassThroughCall that ServiceModule builds around the OkHttpClient.
     */
    private final Provider<PassThroughCall> apiProvider;

    /**
     * Yields the RequestFactory that ServiceModule builds from ThisApplication and Auth.
     */
    private final Provider<RequestFactory> contextProvider;

    public ItemSavesApiFactory(ServiceModule module, Provider<PassThroughCall> apiProvider, Provider<RequestFactory> contextProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ItemSavesApi get() {
        return provideItemSavesApi(module, apiProvider, contextProvider);
    }

    /**
     * Java evaluates arguments left to right, so the client is resolved before the request factory
     * on each call.
     */
    public static ItemSavesApi provideItemSavesApi(ServiceModule instance, Provider<PassThroughCall> apiProvider, Provider<RequestFactory> contextProvider) {
        return proxyProvideItemSavesApi(instance, apiProvider.get(), contextProvider.get());
    }

    public static ItemSavesApiFactory create(ServiceModule module, Provider<PassThroughCall> apiProvider, Provider<RequestFactory> contextProvider) {
        return new ItemSavesApiFactory(module, apiProvider, contextProvider);
    }

    /**
     * Calls provideMvvmItemSavesApi, not ServiceModule.provideItemSavesApi; the latter returns
     * HomeService.
     */
    public static ItemSavesApi proxyProvideItemSavesApi(ServiceModule instance, PassThroughCall client, RequestFactory context) {
        return Preconditions.checkNotNull(instance.provideMvvmItemSavesApi(client, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Dagger factory that supplies the people search UsersRepository. get() resolves the UserApi,
 * Moshi and CompositeSubscription providers and passes them to the module's
 * provideItemSavesRepository, which must not return null. The constructor and create only store
 * the providers, and every get() resolves them again. Whether each call receives new or shared
 * dependencies therefore depends on the providers' own scoping.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.api.endpoints.UserApi;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.subscriptions.CompositeSubscription;

/**
 * Provides a search service.
 */
public final class SearchServiceFactory implements Factory<UsersRepository> {
    /**
     * The module and providers are kept unresolved until get() is called.
     */
    private final PeopleSearchModule module;
    private final Provider<UserApi> apiProvider;
    private final Provider<Moshi> moshiProvider;
    private final Provider<CompositeSubscription> subscriptionsProvider;

    public SearchServiceFactory(PeopleSearchModule module, Provider<UserApi> apiProvider,
                                Provider<Moshi> moshiProvider, Provider<CompositeSubscription> subscriptionsProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
        this.moshiProvider = moshiProvider;
        this.subscriptionsProvider = subscriptionsProvider;
    }

    @Override
    public UsersRepository get() {
        return provideSearchService(module, apiProvider, moshiProvider, subscriptionsProvider);
    }

    public static UsersRepository provideSearchService(PeopleSearchModule module, Provider<UserApi> apiProvider,
                                                       Provider<Moshi> moshiProvider, Provider<CompositeSubscription> subscriptionsProvider) {
        // Java evaluates arguments left to right, so the API provider is resolved first, then
        // Moshi, then the subscriptions.
        return proxyProvideSearchService(module, apiProvider.get(), moshiProvider.get(), subscriptionsProvider.get());
    }

    public static SearchServiceFactory create(PeopleSearchModule module, Provider<UserApi> apiProvider,
                                              Provider<Moshi> moshiProvider, Provider<CompositeSubscription> subscriptionsProvider) {
        return new SearchServiceFactory(module, apiProvider, moshiProvider, subscriptionsProvider);
    }

    public static UsersRepository proxyProvideSearchService(
        PeopleSearchModule instance, UserApi api, Moshi moshi, CompositeSubscription subscriptions) {
        // A null repository from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideItemSavesRepository(api, moshi, subscriptions), "Cannot return null from a non-@Nullable @Provides method");
    }
}

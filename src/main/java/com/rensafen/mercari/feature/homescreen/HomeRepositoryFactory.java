/*
 * Dagger factory that builds a HomeRepository by resolving four dependencies from providers and
 * handing them, with the module, to HomeModule.provideHomeRepository. The instance path (get,
 * createRepository) and the static path (createRepositoryFromProviders, provideRepository) end in
 * the same module call. provideRepository rejects a null result. Nothing is cached here, so every
 * get resolves the providers and calls the module again.
 */
package com.rensafen.mercari.feature.homescreen;

import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences;
import com.rensafen.mercari.feature.homescreen.repository.HomeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeRepositoryFactory implements Factory {

    private final HomeModule module;
    private final Provider<HomeService> serviceProvider;
    /**
     * Supplies the CompositeSubscription handed to the repository.
     */
    private final Provider<rx.subscriptions.CompositeSubscription> rxSchedulerProvider;
    private final Provider<PreferenceStore> configProvider;
    private final Provider<HomeFilterPreferences> filterProvider;

    public HomeRepositoryFactory(HomeModule module,
                                 Provider<HomeService> serviceProvider,
                                 Provider<rx.subscriptions.CompositeSubscription> rxSchedulerProvider,
                                 Provider<PreferenceStore> configProvider,
                                 Provider<HomeFilterPreferences> filterProvider) {
        this.module = module;
        this.serviceProvider = serviceProvider;
        this.rxSchedulerProvider = rxSchedulerProvider;
        this.configProvider = configProvider;
        this.filterProvider = filterProvider;
    }

    /**
     * Returns Object because Factory is implemented without a type argument; callers receive a
     * HomeRepository and must cast it.
     */
    @Override
    public Object get() {
        return createRepository();
    }

    public HomeRepository createRepository() {
        return createRepositoryFromProviders(module, serviceProvider, rxSchedulerProvider, configProvider, filterProvider);
    }

    public static HomeRepository createRepositoryFromProviders(HomeModule module, Provider<HomeService> serviceProvider, Provider<rx.subscriptions.CompositeSubscription> rxSchedulerProvider, Provider<PreferenceStore> configProvider, Provider<HomeFilterPreferences> filterProvider) {
        // Providers are resolved in argument order: service, subscription, preference store, then
        // filter preferences.
        return provideRepository(module, serviceProvider.get(), rxSchedulerProvider.get(), configProvider.get(), filterProvider.get());
    }

    public static HomeRepositoryFactory create(HomeModule module,
                                               Provider<HomeService> serviceProvider,
                                               Provider<rx.subscriptions.CompositeSubscription> rxSchedulerProvider,
                                               Provider<PreferenceStore> configProvider,
                                               Provider<HomeFilterPreferences> filterProvider) {
        return new HomeRepositoryFactory(module,
                                         serviceProvider, rxSchedulerProvider, configProvider,
                                         filterProvider);
    }

    public static HomeRepository provideRepository(HomeModule instance,
                                                   HomeService service,
                                                   rx.subscriptions.CompositeSubscription rxScheduler,
                                                   PreferenceStore config,
                                                   HomeFilterPreferences filter) {
        // A null from the module throws NullPointerException with this message, so it never
        // reaches the objects that depend on the repository.
        return Preconditions.checkNotNull(instance.provideHomeRepository(service, rxScheduler, config, filter),
                         "Cannot return null from a non-@Nullable @Provides method");
    }
}

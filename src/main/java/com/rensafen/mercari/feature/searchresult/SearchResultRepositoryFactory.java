/*
 * Creates SearchResultRepository instances for injection by asking SearchResultModule to build one
 * from a SearchResultApi and a CompositeSubscription. get delegates to provideRepository, which
 * passes the stored module and providers to the static helpers. Those helpers resolve both
 * providers and then null-check the module's result.
 */
package com.rensafen.mercari.feature.searchresult;

import com.rensafen.mercari.feature.searchresult.repository.SearchResultRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SearchResultRepositoryFactory implements Factory {
    private final SearchResultModule module;
    private final Provider<SearchResultApi> apiProvider;
    /**
     * Named as a scheduler, but it supplies the CompositeSubscription handed to the repository.
     */
    private final Provider<rx.subscriptions.CompositeSubscription> schedulerProvider;

    @Override
    public Object get() {
        return provideRepository();
    }

    public SearchResultRepositoryFactory(SearchResultModule module, Provider<SearchResultApi> apiProvider, Provider<rx.subscriptions.CompositeSubscription> schedulerProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public SearchResultRepository provideRepository() {
        return provideRepositoryFromProviders(this.module, this.apiProvider, this.schedulerProvider);
    }

    public static SearchResultRepository provideRepositoryFromProviders(SearchResultModule module, Provider<SearchResultApi> apiProvider, Provider<rx.subscriptions.CompositeSubscription> schedulerProvider) {
        // Both providers are resolved on every call, so whether instances are shared depends on
        // those providers.
        return checkedProvideRepository(module, apiProvider.get(), schedulerProvider.get());
    }

    public static SearchResultRepositoryFactory create(SearchResultModule module, Provider<SearchResultApi> apiProvider, Provider<rx.subscriptions.CompositeSubscription> schedulerProvider) {
        return new SearchResultRepositoryFactory(module, apiProvider, schedulerProvider);
    }

    public static SearchResultRepository checkedProvideRepository(SearchResultModule instance, SearchResultApi api, rx.subscriptions.CompositeSubscription scheduler) {
        // If the module returns a null repository, this throws NullPointerException with the given
        // message instead of injecting null.
        return Preconditions.checkNotNull(instance.provideSearchResultRepository(api, scheduler), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Builds a SearchResultViewModel around the repository from the stored provider. get,
 * provideViewModel and createViewModel chain into one constructor call.
 */
package com.rensafen.mercari.feature.searchresult;

import com.rensafen.mercari.feature.searchresult.repository.SearchResultRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SearchResultViewModelFactory implements Factory {
    private final Provider<SearchResultRepository> repositoryProvider;

    @Override
    public Object get() {
        return provideViewModel();
    }

    public SearchResultViewModelFactory(Provider<SearchResultRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public SearchResultViewModel provideViewModel() {
        return createViewModel(this.repositoryProvider);
    }

    public static SearchResultViewModel createViewModel(Provider<SearchResultRepository> repositoryProvider) {
        // Each call constructs a new view model and resolves the repository provider again.
        return new SearchResultViewModel(repositoryProvider.get());
    }

    public static SearchResultViewModelFactory create(Provider<SearchResultRepository> repositoryProvider) {
        return new SearchResultViewModelFactory(repositoryProvider);
    }
}

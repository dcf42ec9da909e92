/*
 * Dagger factory that builds a new PeopleSearchViewModel on every get() call. It asks the
 * UsersRepository provider for a repository each time.
 */
package com.rensafen.mercari.mvvm.search;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provide people search view model.
 */
public final class PeopleSearchViewModelFactory implements Factory<PeopleSearchViewModel> {
    private final Provider<UsersRepository> searchService;

    public PeopleSearchViewModelFactory(Provider<UsersRepository> searchService) {
        this.searchService = searchService;
    }

    @Override
    public PeopleSearchViewModel get() {
        return new PeopleSearchViewModel(searchService.get());
    }

    /**
     * Static variant that does the same construction without a factory instance.
     */
    public static PeopleSearchViewModel newPeopleSearchViewModel(Provider<UsersRepository> searchService) {
        return new PeopleSearchViewModel(searchService.get());
    }

    public static PeopleSearchViewModelFactory create(Provider<UsersRepository> searchService) {
        return new PeopleSearchViewModelFactory(searchService);
    }
}

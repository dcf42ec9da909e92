/*
 * Dagger factory that builds a HomeViewModel around a HomeRepository taken from the provider.
 * Every get constructs a new view model and resolves the repository again; whether that repository
 * is shared depends on the provider.
 */
package com.rensafen.mercari.feature.homescreen;

import com.rensafen.mercari.feature.homescreen.repository.HomeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Raw Factory, so get returns Object and callers cast it.
 */
public final class HomeViewModelFactory implements Factory {
    private final Provider<HomeRepository> repositoryProvider;

    public HomeViewModelFactory(Provider<HomeRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return createViewModel();
    }

    public HomeViewModel createViewModel() {
        return provideViewModel(repositoryProvider);
    }

    public static HomeViewModel provideViewModel(Provider<HomeRepository> repositoryProvider) {
        return new HomeViewModel(repositoryProvider.get());
    }

    public static HomeViewModelFactory create(Provider<HomeRepository> repositoryProvider) {
        return new HomeViewModelFactory(repositoryProvider);
    }
}

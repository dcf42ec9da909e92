/*
 * Builds an ItemSavesViewModel around a repository taken from a provider. get() and the static
 * provideViewModel follow the same path, and create() only wraps the provider.
 */
package com.rensafen.mercari.feature.itemsaves;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ItemSavesViewModelFactory implements Factory<ItemSavesViewModel> {
  private final Provider<ItemSavesRepository> repositoryProvider;

  public ItemSavesViewModelFactory(Provider<ItemSavesRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ItemSavesViewModel get() {
    return provideViewModel(repositoryProvider);
  }

  public static ItemSavesViewModel provideViewModel(Provider<ItemSavesRepository> repositoryProvider) {
    // Every call constructs a new view model and resolves the repository again; nothing is cached
    // here.
    return new ItemSavesViewModel(repositoryProvider.get());
  }

  public static ItemSavesViewModelFactory create(Provider<ItemSavesRepository> repositoryProvider) {
    return new ItemSavesViewModelFactory(repositoryProvider);
  }
}

/*
 * Dagger factory that builds a RelatedItemViewModel and injects a repository taken from the
 * provider for each new instance.
 */
package com.rensafen.mercari.feature.relateditem;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RelatedItemViewModelFactory implements Factory {
  private Provider<RelatedItemRepository> repositoryProvider;

  public RelatedItemViewModelFactory(Provider<RelatedItemRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Object get() {
    // Returns the same as provideViewModel, typed as Object for the raw Factory interface.
    return provideViewModel();
  }

  public RelatedItemViewModel provideViewModel() {
    return newInstance(repositoryProvider);
  }

  public static RelatedItemViewModel newInstance(
      Provider<RelatedItemRepository> repositoryProvider) {
    RelatedItemViewModel instance = new RelatedItemViewModel();
    RelatedItemViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * create skips injection, so load and likes need injectRepository called first.
   */
  public static RelatedItemViewModel create() {
    return new RelatedItemViewModel();
  }
}

/*
 * Assigns ExploreViewModel's package-private repository field for the view model factory.
 */
package com.rensafen.mercari.mvvm.explore;

/**
 * Field injector for {@link ExploreViewModel}.
 */
public final class ExploreViewModelInjector {
  public static void injectRepository(ExploreViewModel instance, ExploreRepository repository) {
    instance.repository = repository;;
  }
}

/*
 * Sets the view model's package-private repository field from outside the class.
 */
package com.rensafen.mercari.feature.relateditem;

public final class RelatedItemViewModelInjector {

  public static void injectRepository(RelatedItemViewModel instance,
      RelatedItemRepository repository) {
    instance.repository = repository;
  }
}

/*
 * Sets the repository's package-private api field from outside the class.
 */
package com.rensafen.mercari.feature.relateditem;

public final class RelatedItemRepositoryInjector {

  public static void injectApi(RelatedItemRepository instance, RelatedItemApi api) {
    instance.api = api;
  }
}

/*
 * Static helpers that assign collaborators directly into package-visible fields of an
 * ExhibitedOnSaleItemListFragment, one field per method.
 */
package com.rensafen.mercari.fragment.tab;

import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.listing.ItemBulkActivationCoordinator;

/**
 * Field injection helpers for {@link ExhibitedOnSaleItemListFragment}.
 */
public final class ExhibitedOnSaleItemListInjector {

  /**
   * Overwrites the fragment's activationStore with the given PreferenceStore, so a second call
   * replaces the first value.
   */
  public static void injectActivationStore(ExhibitedOnSaleItemListFragment exhibitedOnSaleItemListFragment, PreferenceStore preferenceStore) {
    exhibitedOnSaleItemListFragment.activationStore = preferenceStore;
  }

  /**
   * Sets bulkActivationCoordinator the same way; nothing is checked, so a null argument is stored
   * as is.
   */
  public static void injectBulkActivationCoordinator(ExhibitedOnSaleItemListFragment exhibitedOnSaleItemListFragment, ItemBulkActivationCoordinator bulkActivationCoordinator) {
    exhibitedOnSaleItemListFragment.bulkActivationCoordinator = bulkActivationCoordinator;
  }
}

/*
 * Assigns the package-private presenter field of a RootCategoryView, the field setup reads for its
 * categories.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

public final class RootCategoryViewInjector {
    public static void injectPresenter(RootCategoryView instance, RootCategoryProvider presenter) {
        instance.presenter = presenter;
    }
}

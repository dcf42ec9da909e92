/*
 * Sets the package-private viewModel field of a CategoryFragment from outside the fragment.
 */
package com.rensafen.mercari.feature.browsing.category;

public final class CategoryFragmentInjector {
    public static void setViewModel(CategoryFragment fragment, CategoryViewModel viewModel) {
        fragment.viewModel = viewModel;
    }
}

/*
 * Assigns the fragment's package-private viewModel field directly for dependency injection.
 */
package com.rensafen.mercari.mvvm.search.recent;

public final class RecentSearchListFragmentInjector {
    public static void injectViewModel(RecentSearchListFragment instance, RecentSearchViewModel viewModel) {
        instance.viewModel = viewModel;
    }
}

/*
 * Assigns the fragment's package-private viewModel field directly for dependency injection.
 */
package com.rensafen.mercari.mvvm.search.saved;

public final class SavedSearchListFragmentInjector {
    public static void injectViewModel(SavedSearchListFragment instance, SavedSearchPresenter viewModel) {
        instance.viewModel = viewModel;
    }
}

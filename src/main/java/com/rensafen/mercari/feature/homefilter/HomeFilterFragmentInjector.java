/*
 * Sets the fragment's package-private viewModel field from the dependency graph.
 */
package com.rensafen.mercari.feature.homefilter;

public final class HomeFilterFragmentInjector {
        public static void injectViewModel(HomeFilterFragment instance, HomeFilterViewModel viewModel) {
                instance.viewModel = viewModel;
        }
}

/*
 * Static setter that stores a SearchPresenter in a SearchFragment's viewModel field.
 */
package com.rensafen.mercari.mvvm.search;

/**
 * Assist binding execution.
 */
public final class SearchFragmentBindings {
    public static void setViewModel(SearchFragment target, SearchPresenter viewModel) {
        target.viewModel = viewModel;
    }
}

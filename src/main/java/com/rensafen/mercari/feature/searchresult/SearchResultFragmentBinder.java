/*
 * Injects a view model factory and an error handler by assigning them straight to a
 * SearchResultFragment's fields, which must be reachable from this package.
 */
package com.rensafen.mercari.feature.searchresult;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;

public final class SearchResultFragmentBinder {

    public static void setViewModelFactory(SearchResultFragment searchResultFragment, ViewModelProvider.Factory viewModelFactory) {
        searchResultFragment.viewModelFactory = viewModelFactory;
    }

    public static void setErrorHandler(SearchResultFragment searchResultFragment, ErrorHandler errorHandler) {
        searchResultFragment.errorHandler = errorHandler;
    }
}

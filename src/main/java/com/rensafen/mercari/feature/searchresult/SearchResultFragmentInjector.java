/*
 * Static helpers, each storing one supplied dependency into the fragment and returning. Nothing is
 * checked or built here, so the values must be ready before the fragment uses them.
 */
package com.rensafen.mercari.feature.searchresult;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;

/**
 * Sets SearchResultFragment's package-private errorHandler and viewModelFactory fields directly.
 */
public final class SearchResultFragmentInjector {
    public static void injectErrorHandler(SearchResultFragment fragment, ErrorHandler errorHandler) {
        fragment.errorHandler = errorHandler;
    }

    public static void injectViewModelFactory(SearchResultFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}

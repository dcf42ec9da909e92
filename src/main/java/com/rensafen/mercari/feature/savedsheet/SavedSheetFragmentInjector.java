/*
 * Assigns the view model and error handler straight into the fragment's package-private fields.
 */
package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.api.ErrorHandler;

public final class SavedSheetFragmentInjector {
    public static void injectViewModel(SavedSheetFragment fragment, SavedSheetViewModel viewModel) {
        fragment.viewModel = viewModel;
    }

    public static void injectErrorHandler(SavedSheetFragment fragment, ErrorHandler errorHandler) {
        fragment.errorHandler = errorHandler;
    }
}

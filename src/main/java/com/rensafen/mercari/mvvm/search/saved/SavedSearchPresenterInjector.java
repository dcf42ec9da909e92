/*
 * Writes the repository into the presenter's package-private useCase field, which both of its
 * calls read.
 */
package com.rensafen.mercari.mvvm.search.saved;

public final class SavedSearchPresenterInjector {
    public static void injectInteractor(SavedSearchPresenter instance, SavedSearchRepository interactor) {
        instance.useCase = interactor;
    }
}

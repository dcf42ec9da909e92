/*
 * Builds SavedSearchPresenter instances for dependency injection. get() and createPresenter() both
 * go through newPresenter, which creates a presenter and writes the repository taken from the
 * provider into it, so each call yields a new presenter.
 */
package com.rensafen.mercari.mvvm.search.saved;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SavedSearchPresenterFactory implements Factory {
    private Provider<SavedSearchRepository> interactorProvider;

    public SavedSearchPresenterFactory(Provider<SavedSearchRepository> interactorProvider) {
        this.interactorProvider = interactorProvider;
    }

    @Override
    public Object get() {
        return createPresenter();
    }
    public SavedSearchPresenter createPresenter() {
        return newPresenter(interactorProvider);
    }

    public static SavedSearchPresenter newPresenter(Provider<SavedSearchRepository> interactor) {
        SavedSearchPresenter instance = new SavedSearchPresenter();
        SavedSearchPresenterInjector.injectInteractor(instance, interactor.get());
        return instance;
    }

    /**
     * Returns a presenter whose useCase is still unset; it has to be injected before loading or
     * searching.
     */
    public static SavedSearchPresenter newInstance() {
        return new SavedSearchPresenter();
    }
}

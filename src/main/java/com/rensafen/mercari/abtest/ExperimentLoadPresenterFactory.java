/*
 * Supplies ExperimentLoadPresenter instances. get and providePresenter each build a new presenter
 * with a fetcher taken from the provider. newExperimentLoadPresenter leaves the fetcher unset, so
 * load fails until ExperimentLoadPresenterInjector sets one.
 */
package com.rensafen.mercari.abtest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExperimentLoadPresenterFactory implements Factory {
  private Provider<ExperimentFetcher> fetcherProvider;

  @Override
  public Object get() {
    return providePresenter();
  }

  public ExperimentLoadPresenter providePresenter() {
    return provideInstance(fetcherProvider);
  }

  public static ExperimentLoadPresenter provideInstance(Provider<ExperimentFetcher> fetcherProvider) {
    ExperimentLoadPresenter presenter = new ExperimentLoadPresenter();
    ExperimentLoadPresenterInjector.injectFetcher(presenter, fetcherProvider.get());
    return presenter;
  }

  public static ExperimentLoadPresenter newExperimentLoadPresenter() {
    return new ExperimentLoadPresenter();
  }
}

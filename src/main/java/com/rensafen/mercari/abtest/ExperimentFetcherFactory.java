/*
 * Supplies ExperimentFetcher instances. get and provideFetcher each build a new fetcher wired to
 * an API taken from the provider on that call. newExperimentFetcher returns a fetcher with no API
 * set, which must be injected before use.
 */
package com.rensafen.mercari.abtest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExperimentFetcherFactory implements Factory {
  private Provider<ExperimentApi> apiProvider;

  @Override
  public Object get() {
    return provideFetcher();
  }

  public ExperimentFetcher provideFetcher() {
    return provideInstance(apiProvider);
  }

  public static ExperimentFetcher provideInstance(Provider<ExperimentApi> apiProvider) {
    ExperimentFetcher fetcher = new ExperimentFetcher();
    ExperimentFetcherInjector.injectApi(fetcher, apiProvider.get());
    return fetcher;
  }

  public static ExperimentFetcher newExperimentFetcher() {
    return new ExperimentFetcher();
  }
}

/*
 * Sets the API a fetcher uses; call it before fetching.
 */
package com.rensafen.mercari.abtest;

public final class ExperimentFetcherInjector {
  public static void injectApi(ExperimentFetcher instance, ExperimentApi api) {
    instance.experimentApi = api;
  }
}

/*
 * Sets the fetcher that a presenter's load reads from; call it before load.
 */
package com.rensafen.mercari.abtest;

public final class ExperimentLoadPresenterInjector {
  public static void injectFetcher(ExperimentLoadPresenter instance, ExperimentFetcher fetcher) {
    instance.fetcher = fetcher;
  }
}

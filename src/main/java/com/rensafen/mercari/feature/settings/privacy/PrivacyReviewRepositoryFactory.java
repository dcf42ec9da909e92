/*
 * Dependency-injection factory that builds a PrivacyReviewRepository and sets its api from a
 * provider through PrivacyReviewRepositoryInjector; newEmptyInstance skips that step and leaves
 * api unset.
 */
package com.rensafen.mercari.feature.settings.privacy;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivacyReviewRepositoryFactory implements Factory {
  private Provider<PrivacyReviewApi> apiProvider;

  @Override
  public Object get() {
    return this.createRepository();
  }

  public PrivacyReviewRepository createRepository() {
    // Each call builds a fresh repository.
    return newInstance(this.apiProvider);
  }

  public static PrivacyReviewRepository newInstance(Provider<PrivacyReviewApi> apiProvider) {
    PrivacyReviewRepository instance = new PrivacyReviewRepository();
    PrivacyReviewRepositoryInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  public static PrivacyReviewRepository newEmptyInstance() {
    return new PrivacyReviewRepository();
  }
}

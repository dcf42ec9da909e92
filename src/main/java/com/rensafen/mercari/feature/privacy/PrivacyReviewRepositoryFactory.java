/*
 * Creates PrivacyReviewRepository instances for Dagger. provideReviewRepository builds one and
 * sets its api through PrivacyReviewRepositoryInjector, while newInstance returns one with no api
 * set.
 */
package com.rensafen.mercari.feature.privacy;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PrivacyReviewRepositoryFactory implements Factory<PrivacyReviewRepository> {
  private Provider<PrivacyApi> apiProvider;

  public PrivacyReviewRepositoryFactory(Provider<PrivacyApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PrivacyReviewRepository get() {
    return provideReviewRepository(apiProvider);
  }

  public static PrivacyReviewRepository provideReviewRepository(Provider<PrivacyApi> apiProvider) {
    PrivacyReviewRepository instance = new PrivacyReviewRepository();
    // The api is resolved from the provider on every call, so each repository gets whatever that
    // provider hands out.
    PrivacyReviewRepositoryInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  public static PrivacyReviewRepository newInstance() {
    return new PrivacyReviewRepository();
  }
}

/*
 * Creates PrivacyReviewPresenter instances for Dagger. providePresenter builds a new presenter and
 * sets its repository through PrivacyReviewPresenterInjector, while newInstance returns a
 * presenter with no repository set.
 */
package com.rensafen.mercari.feature.privacy;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PrivacyReviewPresenterFactory implements Factory<PrivacyReviewPresenter> {
  private Provider<PrivacyReviewRepository> reviewRepositoryProvider;

  public PrivacyReviewPresenterFactory(Provider<PrivacyReviewRepository> reviewRepositoryProvider) {
    this.reviewRepositoryProvider = reviewRepositoryProvider;
  }

  @Override
  public PrivacyReviewPresenter get() {
    return providePresenter(reviewRepositoryProvider);
  }

  public static PrivacyReviewPresenter providePresenter(
      Provider<PrivacyReviewRepository> reviewRepositoryProvider) {
    PrivacyReviewPresenter instance = new PrivacyReviewPresenter();
    // The repository is resolved from the provider on every call, so sharing between presenters
    // depends on that provider's scope.
    PrivacyReviewPresenterInjector.injectReviewRepository(instance, reviewRepositoryProvider.get());
    return instance;
  }

  public static PrivacyReviewPresenter newInstance() {
    return new PrivacyReviewPresenter();
  }
}

/*
 * Sets PrivacyReviewPresenter's package-visible repository field directly, with no null check.
 */
package com.rensafen.mercari.feature.privacy;

public final class PrivacyReviewPresenterInjector {
  public static void injectReviewRepository(PrivacyReviewPresenter instance,
      PrivacyReviewRepository reviewRepository) {
    instance.reviewRepository = reviewRepository;
  }
}

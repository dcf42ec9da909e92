/*
 * Sets PrivacyReviewRepository's package-visible api field directly, with no checks.
 */
package com.rensafen.mercari.feature.privacy;

public final class PrivacyReviewRepositoryInjector {
  public static void injectApi(PrivacyReviewRepository instance, PrivacyApi api) {
    instance.api = api;
  }
}

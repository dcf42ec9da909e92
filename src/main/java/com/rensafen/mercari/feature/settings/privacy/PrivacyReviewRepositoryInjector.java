/*
 * Sets the repository's package-private api field from outside the class.
 */
package com.rensafen.mercari.feature.settings.privacy;

public final class PrivacyReviewRepositoryInjector {
    public static void injectApi(PrivacyReviewRepository instance, PrivacyReviewApi api) {
        instance.api = api;
    }
}

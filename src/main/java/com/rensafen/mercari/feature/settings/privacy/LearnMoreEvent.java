/*
 * Carries the review whose learn-more link was tapped; the activity opens its url.
 */
package com.rensafen.mercari.feature.settings.privacy;

public class LearnMoreEvent {
    public PrivacyReview review;

    public LearnMoreEvent(PrivacyReview review) {
        this.review = review;
    }
}

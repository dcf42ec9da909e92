/*
 * Carries a privacy review and whether consent was switched on, from PrivacyReviewViewHolder to
 * SettingPrivacyActivity.
 */
package com.rensafen.mercari.feature.settings.privacy;

public class ConsentChangedEvent {
    public PrivacyReview review;
    public boolean accepted;

    public ConsentChangedEvent(PrivacyReview review, boolean accepted) {
        this.review = review;
        this.accepted = accepted;
    }
}

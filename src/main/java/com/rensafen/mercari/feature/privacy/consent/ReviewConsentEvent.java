/*
 * Carries a privacy review and whether the user accepted or declined it, posted by the review
 * screen's two buttons.
 */
package com.rensafen.mercari.feature.privacy.consent;

import com.rensafen.mercari.feature.privacy.Review;

public class ReviewConsentEvent {
    public Review review;
    public boolean accepted;

    public ReviewConsentEvent(Review review, boolean accepted) {
        this.review = review;
        this.accepted = accepted;
    }
}

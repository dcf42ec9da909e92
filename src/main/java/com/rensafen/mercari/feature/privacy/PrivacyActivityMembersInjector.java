/*
 * Assigns the presenter to PrivacyActivity's package-visible field, without any checks.
 */
package com.rensafen.mercari.feature.privacy;

public final class PrivacyActivityMembersInjector {
  public static void injectPresenter(PrivacyActivity instance, PrivacyReviewPresenter presenter) {
    instance.presenter = presenter;
  }
}

/*
 * Writes a repository straight into a PrivacyReviewViewModel's package-visible repository field.
 */
package com.rensafen.mercari.feature.settings.privacy;

public final class PrivacySettingsInjector {
  public static void setRepository(PrivacyReviewViewModel instance, PrivacyReviewRepository value) {
    instance.repository = value;
  }
}

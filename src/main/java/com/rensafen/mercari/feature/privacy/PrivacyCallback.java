package com.rensafen.mercari.feature.privacy;

/**
 * Callback contract with one method that takes no arguments and returns nothing.
 */
public interface PrivacyCallback {
  void execute();
}

/*
 * Declares one readiness check that implementers answer with a boolean.
 */
package com.rensafen.mercari.search;

public interface ListenerCheck {
  boolean isReady();
}

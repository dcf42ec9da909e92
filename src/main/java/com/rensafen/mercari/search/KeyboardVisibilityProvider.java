package com.rensafen.mercari.search;

/**
 * A screen that knows whether its soft keyboard is showing.
 */
public interface KeyboardVisibilityProvider {
    boolean isKeyboardVisible();
}

package com.rensafen.mercari.mvvm.signin;

/**
 * The providers that are supported.
 */
public enum AuthenticationProvider {
    /**
     * EnumSet iterates in this declaration order, and a new constant also joins ALL_PROVIDERS.
     */
    FACEBOOK,
    EMAIL,
    GOOGLE
}

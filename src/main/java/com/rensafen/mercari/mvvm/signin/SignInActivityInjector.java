/*
 * Sets the package-private apiClientProvider on SignInActivity; being a Lazy, its ReAuthApi is
 * only created when first requested.
 */
package com.rensafen.mercari.mvvm.signin;

import com.rensafen.mercari.api.endpoints.ReAuthApi;

import dagger.Lazy;

public final class SignInActivityInjector {
    public static void injectApiClientProvider(SignInActivity instance, Lazy<ReAuthApi> apiClientProvider) {
        instance.apiClientProvider = apiClientProvider;
    }
}

/*
 * Callbacks that SignInViewModel uses to hand sign-in, re-authentication, password reset and
 * re-authentication failure to SignInActivity.
 */
package com.rensafen.mercari.mvvm.signin;

public interface SignInListener {
    void onFacebookSignIn();
    void onGoogleSignIn();

    void onEmailSignIn(String emailOrPhone, String password);

    void onFacebookReauth();
    void onGoogleReauth();

    void onPasswordReauth(String password);

    void onForgotPassword(String emailOrPhone);

    void onReauthFailed();
}

/*
 * Obtains a Facebook access token for an activity and reports it through the SignInCallback
 * interface, which the activity itself has to implement, or every outcome is dropped. A usable
 * current token is reported at once. Otherwise login runs, and its result arrives through the
 * CallbackManager, which needs onActivityResult forwarded from the activity. Every failure path
 * logs out of Facebook before reporting.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.util.Strings;

import java.util.Arrays;

public class FacebookLoginHelper {

    private CallbackManager callbackManager;
    private final static String[] PERMISSIONS = {
            "email",
            "public_profile",
            "user_friends",
            "user_gender",
    };

    public FacebookLoginHelper() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Implemented by the activity passed to login; it gets either a non-blank token or a failure
     * notice.
     */
    public interface SignInCallback {
        void onTokenReceived(String accessToken);
        void onFacebookLoginFailed();
    }

    public void login(BaseActivity activity) {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // Both a missing token and one with a blank string count as logged out and trigger the
        // login UI.
        if (currentToken == null || !Strings.isNotBlank(currentToken.getToken())) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleLogin(loginResult);
                }

                public void handleLogin(LoginResult result) {

                    if (activity instanceof SignInCallback) {
                        SignInCallback signInCallback = (SignInCallback) activity;
                        // A success without a usable token is treated as a failure, and logging
                        // out keeps that stale session from being reused on the next call.
                        if (result == null
                                || result.getAccessToken() == null
                                || !Strings.isNotBlank(result.getAccessToken().getToken())) {
                            LoginManager.getInstance().logOut();
                            signInCallback.onFacebookLoginFailed();
                            return;
                        }
                        signInCallback.onTokenReceived(result.getAccessToken().getToken());
                    }
                }

                @Override
                public void onCancel() {
                    // Logging out clears any partial session, so the next login starts over.
                    LoginManager.getInstance().logOut();
                    if (activity instanceof SignInCallback) {
                        ((SignInCallback) activity).onFacebookLoginFailed();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    LoginManager.getInstance().logOut();
                    if (activity instanceof SignInCallback) {
                        ((SignInCallback) activity).onFacebookLoginFailed();
                    }
                }
            });
            // The callback registered just above receives this login's result.
            loginManager.logInWithReadPermissions(activity, Arrays.asList(PERMISSIONS));
        } else if (activity instanceof SignInCallback) {
            ((SignInCallback) activity).onTokenReceived(currentToken.getToken());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        callbackManager.onActivityResult(requestCode, resultCode, result);
    }
}

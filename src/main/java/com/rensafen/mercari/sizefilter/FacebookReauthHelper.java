/*
 * Re-authenticates the current user with Facebook and then confirms the new token with the
 * backend. reauthenticate revokes the existing permissions with a Graph DELETE on me/permissions,
 * logs out, and starts a fresh read-permission login. The login result returns through
 * onActivityResult into the CallbackManager registered in the constructor. On success the helper
 * fetches the profile, sends the current token in a re-auth request, logs a completion event
 * tagged with source, and finishes the activity with RESULT_OK. The loading flag tracks whether
 * the dialog should be visible, so restoreLoading can show it again.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Intent;
import android.os.Bundle;

import com.cookpad.puree.Puree;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import java.util.Arrays;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class FacebookReauthHelper implements FacebookCallback<LoginResult> {
    private CallbackManager callbackManager;
    private LoadingDialogFragment loadingDialog;
    private BaseActivity activity;
    private String source;
    /**
     * Set to true by showLoading and to false by hideLoading; restoreLoading reads it to decide
     * whether to show the dialog again.
     */
    private boolean loading;

    public FacebookReauthHelper(BaseActivity activity, String source) {
        this.activity = activity;
        this.source = source;
        // The CallbackManager receives login results only if the host activity forwards them
        // through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        // The dialog is built with cancelable set to false.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
    }

    public void reauthenticate() {
        // With no current token there is nothing to revoke, so the login starts directly.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            showLoading();
            GraphRequest deleteRequest =
                    new GraphRequest(token, "me/permissions");
            deleteRequest.setHttpMethod(HttpMethod.DELETE);
            deleteRequest.setCallback(FacebookReauthHelper.this::onPermissionsRevoked);
            deleteRequest.executeAsync();
        } else {
            logInWithFacebook();
        }
    }

    /**
     * The response is not inspected, so the local session is cleared and login proceeds whether or
     * not the revoke succeeded.
     */
    private void onPermissionsRevoked(GraphResponse response) {
        LoginManager.getInstance().logOut();
        logInWithFacebook();
    }

    private void logInWithFacebook() {
        // The dialog is hidden before the Facebook login screen opens. When reached from
        // reauthenticate without a token, the dialog was never shown.
        hideLoading();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(FacebookLoginHandler.PERMISSIONS));
    }

    public void restoreLoading() {
        if (loading) {
            showLoading();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult result) {
        onLoginSuccess(result);
    }

    public void onLoginSuccess(LoginResult result) {
        requestMeProfile();
    }

    @Override
    public void onCancel() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onError(FacebookException error) {
        LoginManager.getInstance().logOut();
    }

    void requestMeProfile() {
        showLoading();
        // Uses the token set by the login that just succeeded; the reply arrives in onMeResponse.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), FacebookReauthHelper.this::onMeResponse);
        Bundle parameters = new Bundle();
        parameters.putString("fields", FacebookLoginHandler.PROFILE_FIELDS);
        request.setHttpMethod(HttpMethod.GET);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The profile data is not used; this callback only moves on to the token check.
     */
    private void onMeResponse(JSONObject object, GraphResponse response) {
        verifyTokenAndReauth();
    }

    private void verifyTokenAndReauth() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Calling reauthenticate here goes straight to login, because with no current token there
        // are no permissions to revoke.
        if (accessToken == null) {
            hideLoading();
            // User is already logged out. Have user to request permission again.
            reauthenticate();
            return;
        }
        Mercari.FacebookAuthRequests.ReAuthStartFacebook authRequest =
                new Mercari.FacebookAuthRequests.ReAuthStartFacebook(accessToken.getToken());
        // Results are observed on the main thread because the handlers dismiss the dialog, show a
        // toast, or finish the activity.
        authRequest.toObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                FacebookReauthHelper.this::onReauthResponse,
                FacebookReauthHelper.this::onReauthFailure);
    }

    private void onReauthResponse(JSONObject response) {
        hideLoading();
        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "on", source);
        Puree.send(LogEvent.newBuilder("auth", "reauth_complete")
                .setProp(props.toString()).buildAndTrack());
        // RESULT_OK signals to the calling activity that re-authentication completed.
        activity.setResult(BaseActivity.RESULT_OK);
        activity.finish();
    }

    private void onReauthFailure(Throwable error) {
        hideLoading();
        // On failure the activity stays open and no completion event is logged.
        ThisApplication.getInstance().showToast(R.string.difficult_error);
    }

    private void showLoading() {
        loading = true;
        loadingDialog.showLoading(activity);
    }

    private void hideLoading() {
        // The flag is cleared after the dialog is dismissed, so a later restoreLoading does not
        // show it again.
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        loading = false;
    }
}

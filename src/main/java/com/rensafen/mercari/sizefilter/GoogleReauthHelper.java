/*
 * Re-authenticates the current user through Google sign-in and the backend's re-auth request.
 * startSignIn opens sign-in with request code 1002. After the host forwards the result to
 * onActivityResult, the account's ID token is sent in a re-auth request, and its reply is handled
 * on the main thread. Success logs a completion event with the constructor's source string as its
 * "on" property and finishes the activity with RESULT_OK. Failures hide the dialog and show a
 * toast. The dialog is optional: showing and hiding do nothing with it until createLoadingDialog
 * has run.
 */
package com.rensafen.mercari.sizefilter;

import android.app.Activity;
import android.content.Intent;

import com.cookpad.puree.Puree;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class GoogleReauthHelper {

    private final WeakReference<BaseActivity> activityRef;

    private GoogleSignInClient signInClient;
    /**
     * Holds the source string passed to the constructor, which is used only as the "on" property
     * of the completion event.
     */
    private String accessToken;
    private LoadingDialogFragment loadingDialog;
    private boolean loading;

    private final int signInRequestCode = 1002;

    public GoogleReauthHelper(BaseActivity context, String source) {
        accessToken = source;

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .build();

        activityRef = new WeakReference<>(context);
        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(activityRef.get(), gso);
    }

    public void createLoadingDialog() {
        loadingDialog = LoadingDialogFragment.newInstance();
    }

    public void clearActivity() {
        activityRef.clear();
    }

    public void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        activityRef.get().startActivityForResult(signInIntent, signInRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result carrying this helper's request code is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == signInRequestCode) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            readIdToken(account);
        } catch (ApiException e) {
            ThisApplication.from(activityRef.get()).showToast(R.string.error_google_login);
            ErrorReporter.reportError("Error with google plus login at "
                    + GoogleLoginHelper.class.getSimpleName()
                    + " error message: " + e.getStatusCode());
        }
    }

    private void readIdToken(final GoogleSignInAccount account) {
        // The dialog appears once an account is available and stays up through the re-auth
        // request; every exit path below hides it.
        showLoading();

        // A null token from getIdToken reaches onIdTokenReceived, which hides the dialog and shows
        // the token error toast.
        Observable.just(account).map(GoogleSignInAccount::getIdToken).subscribe(
                this::onIdTokenReceived,
                this::onIdTokenError
        );
    }

    private void onIdTokenReceived(String idToken) {
        if (idToken != null) {
            reauthWithGoogle(idToken);
        } else {
            hideLoading();
            ThisApplication.from(activityRef.get()).showToast(R.string.error_message_for_google_login_token);
        }
    }

    private void onIdTokenError(Throwable throwable) {
        hideLoading();
        ThisApplication.from(activityRef.get()).showToast(R.string.error_message_for_google_login_token);
    }

    private void reauthWithGoogle(String idToken) {
        Mercari.GoogleAuthRequests.ReAuthStartGoogle authRequest =
                new Mercari.GoogleAuthRequests.ReAuthStartGoogle(idToken);

        authRequest.toObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                this::onReauthResponse,
                this::onReauthError
        );
    }

    private void onReauthResponse(JSONObject result) {
        hideLoading();
        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "on", accessToken);
        Puree.send(LogEvent.newBuilder("auth", "reauth_complete")
                .setProp(props.toString()).buildAndTrack());
        // The activity may have been cleared while the request ran, so it is checked before being
        // finished.
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.setResult(BaseActivity.RESULT_OK);
            activity.finish();
        }
    }

    private void onReauthError(final Throwable e) {
        hideLoading();
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            ThisApplication.from(activity).showToast(R.string.error_google_login);
        }
    }

    private void showLoading() {
        loading = true;
        // Until createLoadingDialog has run, only the flag changes.
        if (loadingDialog != null) {
            loadingDialog.showLoading(activityRef.get());
        }
    }

    private void hideLoading() {
        BaseActivity activity = activityRef.get();
        // The dialog is dismissed only if it exists and the activity is still referenced; the flag
        // is reset in every case.
        if (loadingDialog != null && activity != null) {
            loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        }
        loading = false;
    }
}

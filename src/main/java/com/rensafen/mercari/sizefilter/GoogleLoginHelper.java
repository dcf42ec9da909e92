/*
 * Runs Google sign-in and exchanges the ID token with the backend to log in or register.
 * startSignIn opens sign-in with request code 1001. Results forwarded to onActivityResult yield
 * the account's ID token, which is sent with the push token in a login request using revert mode
 * Check. Success stores the user; account-not-found shows a dialog on the sign-in screen and opens
 * registration elsewhere; RevertConfirmException asks the user, then repeats the login with mode
 * Yes. createLoadingDialog must run before a login request starts.
 */
package com.rensafen.mercari.sizefilter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.GoogleRegisterActivity;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.Strings;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class GoogleLoginHelper {

    /**
     * Held weakly so this helper does not keep the activity alive. After clearActivity, only
     * onLoginResponse and onLoginError check for a missing activity.
     */
    private final WeakReference<BaseActivity> activityRef;

    private GoogleSignInClient signInClient;
    /**
     * The ID token is kept from the first login attempt so that revertAccount can send it again.
     */
    private String accessToken;
    private LoadingDialogFragment loadingDialog;

    /**
     * onActivityResult compares against this code to pick out the sign-in result.
     */
    private final int signInRequestCode = 1001;

    public GoogleLoginHelper(BaseActivity context) {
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
        // A result with another request code, or one that is not RESULT_OK, is ignored without any
        // message.
        if (resultCode == Activity.RESULT_OK && requestCode == signInRequestCode) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException, and its status code goes into
            // the error report.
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
        // With no subscribeOn, the mapping runs on the calling thread. A null token from
        // getIdToken is passed on to onIdTokenReceived, which checks for it.
        Observable.just(account).map(GoogleSignInAccount::getIdToken).subscribe(
            idToken -> onIdTokenReceived(account, idToken),
            GoogleLoginHelper.this::onIdTokenError
        );
    }

    private void onIdTokenReceived(GoogleSignInAccount account, String idToken) {
        if (idToken != null) {
            loginWithGoogle(account, idToken);
        } else {
            ThisApplication.from(activityRef.get()).showToast(R.string.error_message_for_google_login_token);
        }
    }

    private void onIdTokenError(Throwable throwable) {
        ThisApplication.from(activityRef.get()).showToast(R.string.error_message_for_google_login_token);
    }

    private void loginWithGoogle(final GoogleSignInAccount account, String idToken) {
        String gcmToken = TokenPrefs.getToken(activityRef.get());
        // Without a push token the login request is not sent: an error dialog is shown, push
        // registration is started, and this attempt ends without resuming.
        if (Strings.isBlank(gcmToken)) {
            DialogUtil.showCertificateError(activityRef.get());

            activityRef.get().doGCMRegister();
            return;
        }
        accessToken = idToken;
        Bundle data = new Bundle();
        // The same bundle becomes the registration extras if the server reports an unknown
        // account.
        data.putString("nick_name", account.getDisplayName());
        data.putString("email", account.getEmail());
        if (account.getPhotoUrl() != null) {
            data.putString("image_url", account.getPhotoUrl().toString());
        }

        data.putString("access_token", idToken);

        if (Logger.isLoggable("Debug")) {
            // The token is left out of the debug log.
            Bundle logged = new Bundle(data);
            logged.remove("access_token");
            timber.log.Timber.d("data %s", logged.toString());
        }
        // gender is set after the debug log, so it is included in the registration extras but
        // absent from the logged copy.
        data.putString("gender", "other");
        loadingDialog.showLoading(activityRef.get());

        // The first attempt uses Check mode; revertAccount repeats the request with Yes once the
        // user confirms.
        Mercari.GoogleAuthRequests.LoginGoogle loginRequest =
                new Mercari.GoogleAuthRequests.LoginGoogle(accessToken,
                        gcmToken, Mercari.RevertMode.Check);

        // Both handlers run on the main thread because they dismiss the dialog and show toasts,
        // dialogs or activities.
        loginRequest.toObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            r -> onLoginResponse(data, r),
            GoogleLoginHelper.this::onLoginError
        );
    }

    private void onLoginResponse(Bundle data, JSONObject result) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        // Only the first error is checked, and only AuthGoogleNotFoundException is handled; any
        // other error code shows a general error message.
        JSONArray errors = result.optJSONArray("errors");
        // If there is no errors array, the login succeeded and the user is stored.
        if (errors == null) {
            handleLoginResponse(result);
        } else {
            JSONObject error = errors.optJSONObject(0);
            // If the first entry of the errors array is not an object, no message or dialog is
            // shown.
            if (error != null) {
                String code = error.optString("code");
                if (code != null && isGoogleAccountNotFound(code)) {
                    // On the sign-in screen an unknown Google account is reported as an error; on
                    // any other screen it opens registration with the profile bundle.
                    if (activityRef.get() instanceof SignInActivity) {
                        DialogUtil.showOkDialog(activityRef.get(), null,
                                activityRef.get().getResources().getString(R.string.error_google_login));
                    } else {
                        startRegister(data);
                    }
                } else {
                    ThisApplication.from(activity).showToast(R.string.difficult_error);
                }
            }
        }
    }

    private void onLoginError(Throwable throwable) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        // Only the API error type carries detail entries to scan; any other throwable goes
        // straight to the general toast.
        if (throwable instanceof Mercari.Error) {
            Mercari.Error errorResponse = (Mercari.Error) throwable;

            // The first RevertConfirmException wins; other errors show a general error message.
            for (ApiError error : errorResponse.details) {
                String message = error.getMessage();
                String code = error.getCode();
                if ("RevertConfirmException".equals(code)) {
                    confirmRevert(message);
                    return;
                }
            }
        }
        ThisApplication.from(activity).showToast(R.string.difficult_error);
    }

    private boolean isGoogleAccountNotFound(String code) {
        return "AuthGoogleNotFoundException".equals(code);
    }

    private void startRegister(final Bundle data) {
        Intent intent = new Intent(activityRef.get(), GoogleRegisterActivity.class);
        intent.putExtras(data);
        // The registration result comes back with request code 16 to the host activity, not to
        // this helper's onActivityResult.
        activityRef.get().startActivityForResult(intent, 16);
    }

    private void confirmRevert(String message) {
        // The yes button triggers the revert; the no button gets a null listener, so nothing in
        // this class runs when it is pressed.
        DialogUtil.showThreeButtonDialog(
                activityRef.get(), null, message,
                activityRef.get().getString(R.string.custom_yes),
                GoogleLoginHelper.this::onRevertConfirmed,
                activityRef.get().getString(R.string.custom_no),
                null
        );
    }

    private void onRevertConfirmed(DialogInterface dialog, int which) {
        revertAccount();
    }

    private void revertAccount() {
        // The push token is read again because loginWithGoogle does not store it.
        String gcmToken = TokenPrefs.getToken(activityRef.get());
        if (Strings.isBlank(gcmToken)) {
            DialogUtil.showCertificateError(activityRef.get());
            activityRef.get().doGCMRegister();
            return;
        }

        Mercari.GoogleAuthRequests.LoginGoogle authRequest =
                new Mercari.GoogleAuthRequests.LoginGoogle(
                        accessToken, gcmToken, Mercari.RevertMode.Yes);
        // The request is passed through the auth object's identityObservable and subscribed on the
        // IO scheduler, with results delivered on the main thread.
        ThisApplication.from(activityRef.get()).getAuth()
            .identityObservable(authRequest.toObservable())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                GoogleLoginHelper.this::onRevertResponse,
                GoogleLoginHelper.this::onRevertError
            );
    }

    private void onRevertResponse(JSONObject result) {
        // Requires the activity to still be referenced when the response arrives.
        loadingDialog.dismissLoading(activityRef.get().getSupportFragmentManager());
        handleLoginResponse(result);
    }

    private void onRevertError(final Throwable e) {
        loadingDialog.dismissLoading(activityRef.get().getSupportFragmentManager());
        ThisApplication.from(activityRef.get()).showToast(R.string.difficult_error);
    }

    private void handleLoginResponse(JSONObject result) {
        // Passes the successful response and the activity to the auth object, which stores the
        // logged-in user.
        ThisApplication.from(activityRef.get()).getAuth().storeLoggedInUser(result, activityRef.get());
    }
}

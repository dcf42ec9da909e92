/*
 * Signs a user in with Facebook by obtaining or reusing a Facebook access token, fetching the
 * user's profile from the Graph API, and sending the token with the device push token in the app's
 * LoginFacebook request. A success stores the returned account. An unregistered Facebook user is
 * sent to registration with the profile data, and an account needing revert confirmation gets a
 * yes/no dialog that resends the request in revert mode. Control runs startLogin, then onSuccess
 * or the existing token, fetchProfile, handleProfile, and one response handler. The activity must
 * forward onActivityResult here for the login callbacks to fire.
 */
package com.rensafen.mercari.sizefilter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.rensafen.mercari.activity.FacebookRegisterActivity;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

public class FacebookLoginHandler implements FacebookCallback<LoginResult>, StateListener {
    /**
     * Read permissions requested when no current token exists.
     */
    public static final String[] PERMISSIONS = {
            "email",
            "public_profile",
            "user_friends",
            "user_gender"
    };

    /**
     * Comma-joined Graph fields for the profile request; friends is read back only for its summary
     * total_count in buildRegisterBundle, and picture only for its data url.
     */
    public static final String PROFILE_FIELDS = TextUtils.join(",", new String[]{
            "id",
            "name",
            "email",
            "picture.type(large)",
            "updated_time",
            "gender",
            "first_name",
            "last_name",
            "friends.limit(0)",
    });
    private BaseActivity activity;
    /**
     * Shared by the login callback registration and onActivityResult forwarding, so both must use
     * this instance.
     */
    private CallbackManager callbackManager;
    private LoadingDialogFragment loadingDialog;

    public FacebookLoginHandler(BaseActivity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
    }

    public void startLogin() {
        RegisterProperty prop = (RegisterProperty) PropertiesRegistry.get("reg");
        if (prop != null) {
            prop.reg_type = "facebook";
        }
        // An existing token skips the login UI and goes straight to the profile request.
        if (AccessToken.getCurrentAccessToken() != null) {
            fetchProfile();
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, this);
            loginManager.logInWithReadPermissions(activity, Arrays.asList(PERMISSIONS));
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
        fetchProfile();
    }

    @Override
    public void onCancel() {
        // Clearing the token makes the next startLogin open the login UI instead of reusing a
        // token.
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public void onError(FacebookException e) {
        AccessToken.setCurrentAccessToken(null);
    }

    void fetchProfile() {
        // The loading dialog shown here is dismissed in handleProfile when the token is gone, and
        // in the response and error handlers.
        loadingDialog.showLoading(activity);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                this::onProfileFetched);
        Bundle params = new Bundle();
        params.putString("fields", PROFILE_FIELDS);
        request.setHttpMethod(HttpMethod.GET);
        request.setParameters(params);
        request.executeAsync();
    }

    private void onProfileFetched(JSONObject object, GraphResponse response) {
        handleProfile(object);
    }

    private void handleProfile(JSONObject object) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token can disappear between the request and its callback; the flow then restarts
        // from startLogin, which opens the login UI because no token exists.
        if (accessToken == null) {
            loadingDialog.dismissLoading(activity.getSupportFragmentManager());
            startLogin();
            return;
        }
        final String fbToken = accessToken.getToken();
        String gcmToken = TokenPrefs.getToken(activity);

        // Without a stored push token the login request is not sent, and push registration is
        // started instead.
        if (Strings.isBlank(gcmToken)) {
            registerGcm();
            return;
        }

        Bundle b = buildRegisterBundle(object, fbToken);

        // The profile bundle is also put on the activity's intent, so it stays available there
        // after this handler returns.
        activity.getIntent().putExtras(b);
        // Sent in Check mode; revertAccount resends the same request in Yes mode after the user
        // confirms.
        Mercari.FacebookAuthRequests.LoginFacebook request = new Mercari.FacebookAuthRequests.LoginFacebook(fbToken,
                gcmToken, Mercari.RevertMode.Check);

        request.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> handleRegisterResponse(object, b, json), e -> handleRevertError(e));

    }

    private void handleRegisterResponse(JSONObject object, Bundle b, JSONObject json) {
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        JSONArray errors = json.optJSONArray("errors");
        // No errors array means the response is the account, and login completes.
        if (errors == null) {
            loginWithAccount(json);
            return;
        }
        JSONObject error = errors.optJSONObject(0);
        // Only the first error is inspected; a first entry that is not an object ends the flow
        // with no message after the dialog is dismissed.
        if (error == null) {
            return;
        }

        String errorCode = error.optString("code");

        if ("AuthFacebookNotFoundException".equals(errorCode)) {
            // Registration is offered only outside the sign-in screen and only when a profile was
            // fetched, since the register screen takes the profile bundle; request code 16
            // identifies its result.
            if (ThisApplication.getInstance().getCurrentActivity() instanceof SignInActivity || object == null) {
                DialogUtil.showOkDialog(activity, null, activity.getString(R.string.error_facebook_login));
            } else {
                activity.startActivityForResult(FacebookRegisterActivity.createIntent(activity, b), 16);
            }
        } else {
            ThisApplication.getInstance().showToast(R.string.difficult_error);
        }
    }

    private void handleRevertError(Throwable error) {
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        // Only an API error whose details include RevertConfirmException leads to the confirm
        // dialog, which shows the error's message; anything else shows a generic toast.
        if (error instanceof Mercari.Error) {
            ApiError[] details = ((Mercari.Error) error).details;
            for (ApiError detail : details) {
                String code = detail.getCode();
                if ("RevertConfirmException".equals(code)) {
                    String message = error.getMessage();
                    showConfirmDialog(message);
                    return;
                }
            }
        }
        ThisApplication.getInstance().showToast(R.string.difficult_error);
    }

    private Bundle buildRegisterBundle(JSONObject object, String fbToken) {
        Bundle bundle = new Bundle();
        bundle.putString("facebook_accesstoken", fbToken);
        // Without a profile, the bundle carries only the access token.
        if (object == null) return bundle;

        bundle.putString("nick_name", object.optString("name"));
        bundle.putString("email", object.optString("email"));
        bundle.putString("facebook_id", object.optString("id"));
        bundle.putString("gender", object.optString("gender"));
        bundle.putString("facebook_accesstoken", fbToken);
        // Any failure reading the nested friends summary, including a missing friends or summary
        // object, leaves total_count unset rather than aborting the bundle.
        try {
            JSONObject friends = object.optJSONObject("friends");
            friends = friends.optJSONObject("summary");
            bundle.putInt("total_count", friends.optInt("total_count", 0));
        } catch (Exception e) {
            // Friends summary missing from the profile.
        }
        bundle.putString("first_name", object.optString("first_name"));
        bundle.putString("last_name", object.optString("last_name"));
        // The same holds for the picture: a missing picture, data or url leaves facebook_photo_url
        // unset.
        try {
            JSONObject picture = object.getJSONObject("picture");
            picture = picture.getJSONObject("data");
            bundle.putString("facebook_photo_url", picture.getString("url"));
        } catch (Exception e) {
            // No picture in the profile.
        }
        return bundle;
    }

    private void showConfirmDialog(String message) {
        // Only the yes button has a listener; choosing no ends the flow without another request.
        DialogUtil.showThreeButtonDialog(activity, null, message,
                activity.getString(R.string.custom_yes),
                (dialog, which) -> onConfirmRevert(dialog, which),
                activity.getString(R.string.custom_no), null);
    }

    private void onConfirmRevert(DialogInterface onDone, int onFailed) {
        revertAccount();
    }

    /**
     * Requires a current access token, since its token is read directly for the request.
     */
    protected void revertAccount() {
        loadingDialog.showLoading(activity);
        String gcmToken = TokenPrefs.getToken(activity);
        if (Strings.isBlank(gcmToken)) {
            registerGcm();
            return;
        }
        ThisApplication.getInstance().getAuth()
                .identityObservable(new Mercari.FacebookAuthRequests.LoginFacebook(
                        AccessToken.getCurrentAccessToken().getToken(),
                        gcmToken, Mercari.RevertMode.Yes).toObservable())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> onRevertSuccess(object), e -> onRevertError(e));
    }

    private void onRevertSuccess(JSONObject object) {
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        loginWithAccount(object);
    }

    private void onRevertError(Throwable throwable) {
        loadingDialog.dismissLoading(activity.getSupportFragmentManager());
        ThisApplication.getInstance().showToast(R.string.difficult_error);
    }

    protected void loginWithAccount(JSONObject account) {
        ThisApplication.getInstance().getAuth().storeLoggedInUser(account, activity);
    }

    private void registerGcm() {
        DialogUtil.showCertificateError(activity);
        activity.doGCMRegister();
    }

    /**
     * The StateListener hooks map straight to showing and dismissing the loading dialog.
     */
    @Override
    public void onShow() {
        loadingDialog.showLoading(activity);
    }

    @Override
    public void onHide() {
        loadingDialog.dismissLoading(this.activity.getSupportFragmentManager());
    }
}

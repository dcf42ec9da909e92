/*
 * Hosts both sign-in and re-authentication: intent extras choose the shown providers and the mode.
 * SignInFragment renders a SignInViewModel that is kept across recreation in a ViewModelHolder
 * fragment, and the view model calls back into this activity through SignInListener. Email or
 * phone login goes through the application's auth object. Password re-authentication posts through
 * ApiClient, with replies arriving in onSuccess or onFailure. Facebook and Google use lazily
 * created helpers that also receive every onActivityResult. When EMAIL is among the providers, a
 * SafetyNet attestation runs and its outcome is stored in the "reg" log property.
 */
package com.rensafen.mercari.mvvm.signin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.cookpad.puree.Puree;
import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ResettingPasswordActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.endpoints.ReAuthApi;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.manager.SafetyNetManager;
import com.rensafen.mercari.mvvm.ViewHost;
import com.rensafen.mercari.mvvm.ViewModelHolder;
import com.rensafen.mercari.sizefilter.FacebookLoginHandler;
import com.rensafen.mercari.sizefilter.FacebookReauthHelper;
import com.rensafen.mercari.sizefilter.GoogleLoginHelper;
import com.rensafen.mercari.sizefilter.GoogleReauthHelper;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;

import dagger.Lazy;

import java.util.EnumSet;

import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import uk.mercariapp.mercari.R;

public class SignInActivity extends BaseActivity implements ApiCallback,
        SafetyNetManager.SafetyNetCallback, ViewHost, SignInListener, StateListener {
    /**
     * Default set for createIntent(Context); it contains EMAIL, so onCreate starts the SafetyNet
     * attestation for it.
     */
    public static final EnumSet<AuthenticationProvider> ALL_PROVIDERS =
            EnumSet.allOf(AuthenticationProvider.class);
    public static final EnumSet<AuthenticationProvider> FACEBOOK_ONLY =
            EnumSet.of(AuthenticationProvider.FACEBOOK);
    public static final EnumSet<AuthenticationProvider> EMAIL_ONLY =
            EnumSet.of(AuthenticationProvider.EMAIL);
    /**
     * Used by createReauthIntent, so a re-authentication screen starts with no providers and never
     * attests; SignInViewModel replaces the set once the server lists its auth methods.
     */
    public static final EnumSet<AuthenticationProvider> NO_PROVIDERS =
            EnumSet.noneOf(AuthenticationProvider.class);

    /**
     * Package-private so SignInActivityInjector can set it; get() is only called in
     * obtainViewModel for re-authentication, so ordinary sign-in never resolves a ReAuthApi.
     */
    Lazy<ReAuthApi> apiClientProvider;

    private FacebookLoginHandler facebookLoginHandler;

    private FacebookReauthHelper facebookReauthHelper;

    private GoogleLoginHelper googleLoginHelper;
    private GoogleReauthHelper googleReauthHelper;

    private LoadingDialogFragment loadingDialog;


    private SignInViewModel viewModel;
    /**
     * Starts as an empty subscription so onDestroy can call isUnsubscribed() even when no email
     * login ran.
     */
    private Subscription loginSubscription = Subscriptions.empty();
    /**
     * Null unless the providers include EMAIL; handed across configuration changes through
     * onRetainCustomNonConfigurationInstance.
     */
    private SafetyNetManager authManager;


    public static Intent createIntent(Context context) {
        return createIntent(context, ALL_PROVIDERS);
    }

    public static Intent createIntent(Context context, EnumSet<AuthenticationProvider> providers) {
        return createIntent(context, providers, null);
    }

    /**
     * The providers are put under AUTH_PROVIDER_KEY before params are merged in, so a params
     * bundle holding that same key would replace them.
     */
    public static Intent createIntent(Context context, EnumSet<AuthenticationProvider> providers,
                                      Bundle params) {
        Intent intent = new Intent(context, SignInActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("AUTH_PROVIDER_KEY", providers);
        intent.putExtras(bundle);

        if (params != null) {
            intent.putExtras(params);
        }

        return intent;
    }

    /**
     * Sets REAUTH_KEY and stores flow under FROM_KEY; that value later becomes the "on" property
     * of the reauth_start and reauth_complete events and is given to both re-authentication
     * helpers.
     */
    public static Intent createReauthIntent(Context context, String flow) {
        Intent intent = new Intent(context, SignInActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("AUTH_PROVIDER_KEY", NO_PROVIDERS);
        bundle.putBoolean("REAUTH_KEY", true);
        bundle.putString("FROM_KEY", flow);

        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so apiClientProvider is set by the time
        // obtainViewModel reads it further down.
        ThisApplication.from(this).getAppComponent().inject(this);

        super.onCreate(savedInstanceState);
        ThisApplication.trackOffset(0);

        // portrait only
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_sign_in);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(isReauth() ? R.string.ReAuthenticateActivity_title : R.string.login);
        }

        this.loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        // setViewModel must reach the fragment before its onCreateView binds whatever model it
        // holds; a fragment restored after recreation gets the retained model again this way.
        SignInFragment fragment = obtainSignInFragment();
        viewModel = obtainViewModel();

        // Set on every creation because onDestroy detaches the listener from the retained view
        // model.
        viewModel.setListener(this);
        fragment.setViewModel(viewModel);

        EnumSet providers = (EnumSet) getIntent().getSerializableExtra("AUTH_PROVIDER_KEY");

        // Only sets containing EMAIL start attestation: ALL_PROVIDERS does, FACEBOOK_ONLY and the
        // empty re-authentication set do not.
        if (providers != null &&
                providers.containsAll(EMAIL_ONLY)) {
            attachAuthManager();
        }

        // Only on a first creation, so recreation after rotation does not log reauth_start a
        // second time.
        if (savedInstanceState == null) {
            if (isReauth()) {
                JSONObject prop = new JSONObject();
                JsonUtils.putOpt(prop, "on", getIntent().getStringExtra("FROM_KEY"));
                Puree.send(LogEvent.newBuilder("auth", "reauth_start").setProp(prop.toString()).buildAndTrack());
            }
        }
    }

    private void attachAuthManager() {
        // Gets whatever onRetainCustomNonConfigurationInstance returned before a configuration
        // change; a fresh start gets null and attests once, while a retained manager only needs
        // its listener pointed at this new activity.
        authManager = (SafetyNetManager) getLastCustomNonConfigurationInstance();
        if (authManager == null) {
            // no retained instance - create one
            authManager = new SafetyNetManager();
            authManager.setListener(this);
            authManager.attest(this);
        } else {
            // retained instance - just set ourselves as listener
            authManager.setListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the Google helper for the current mode is prepared; the mode comes from REAUTH_KEY
        // and stays fixed for the activity's lifetime.
        if (isReauth()) {
            getGoogleReauthHelper().createLoadingDialog();
        } else {
            getGoogleLoginHelper().createLoadingDialog();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Only in re-authentication mode, and only once fragments are resumed, does the Facebook
        // helper restore its loading state.
        if (isReauth()) {
            getFacebookReauthHelper().restoreLoading();
        }
    }

    private boolean isReauth() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("REAUTH_KEY", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // let the sign-in helpers handle the result (even if not applicable)
        if (isReauth()) {
            getFacebookReauthHelper().onActivityResult(requestCode, resultCode, data);
            getGoogleReauthHelper().onActivityResult(requestCode, resultCode, data);
        } else {
            getFacebookLoginHandler().onActivityResult(requestCode, resultCode, data);
            getGoogleLoginHelper().onActivityResult(requestCode, resultCode, data);
        }
        // Request code 16 with RESULT_OK ends this screen and passes RESULT_OK to the caller; any
        // other result code leaves it open.
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                // signin success
                setResult(RESULT_OK);
                this.finish();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String emailOrPhone = data.getStringExtra("email");

                boolean isEmail = InputValidator.isValidEmail(emailOrPhone);
                String emailOrSMS = isEmail ? getString(R.string.LoginActivity_mail) : getString(R.string.LoginActivity_sms);

                String message = getString(R.string.sent_password_reset, emailOrPhone, emailOrSMS);
                DialogUtil.showOkDialog(this, null, message);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned to attachAuthManager through getLastCustomNonConfigurationInstance after
        // recreation; it is null when no attestation was started.
        return this.authManager;
    }

    @Override
    protected void onDestroy() {
        if (isReauth()) {
            getGoogleReauthHelper().clearActivity();
        } else {
            getGoogleLoginHelper().clearActivity();
        }
        // The view model outlives this activity inside ViewModelHolder, so its listener is cleared
        // to stop calls into a destroyed activity; onCreate sets it again.
        viewModel.detach();
        // Stops a running email login from reporting back to this destroyed activity.
        if (!loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        loginSubscription = null;
        if (authManager != null) {
            authManager.reset();
        }
        super.onDestroy();
    }

    private SignInFragment obtainSignInFragment() {

        FragmentManager fm = getSupportFragmentManager();
        SignInFragment fragment =
                (SignInFragment) fm.findFragmentById(R.id.content_container);

        // A fragment already in content_container, such as one restored after recreation, is
        // reused instead of a second one being added.
        if (fragment == null) {
            // Create the fragment - without arguments
            fragment = SignInFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_container, fragment);
            transaction.commit();
        }

        return fragment;
    }

    private SignInViewModel obtainViewModel() {
        FragmentManager fm = getSupportFragmentManager();

        // A view model found under SIGNIN_VIEWMODEL_TAG is reused with its state; a new one is
        // built and stored under that tag only when none is there.
        ViewModelHolder holder = (ViewModelHolder) fm.findFragmentByTag("SIGNIN_VIEWMODEL_TAG");

        if (holder != null && holder.getViewModel() != null) {
            return (SignInViewModel) holder.getViewModel();
        } else {
            EnumSet providers = (EnumSet) getIntent().getSerializableExtra("AUTH_PROVIDER_KEY");
            boolean isReauth = isReauth();
            // The ReAuthApi is resolved only for re-authentication, and otherwise null is passed,
            // which verifyDevice only reads when reauth is true. The activity is passed as
            // Context, but the view model keeps only its application context.
            SignInViewModel viewModel = new SignInViewModel(providers,
                    this,
                    isReauth ? apiClientProvider.get() : null,
                    isReauth);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewModelHolder.newInstance(viewModel), "SIGNIN_VIEWMODEL_TAG");
            transaction.commit();

            return viewModel;
        }
    }

    @Override
    protected void onHomeSelected() {
        // When isExternalLaunch() holds, pressing home starts TopActivity in a new task and clears
        // the current task.
        if (isExternalLaunch()) {
            Intent intent = new Intent(SignInActivity.this, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onHomeSelected();
        }
    }

    void startFacebookLogin() {
        getFacebookLoginHandler().startLogin();
    }

    void startGoogleSignIn() {
        getGoogleLoginHelper().startSignIn();
    }

    /**
     * The first attempt passes "check". showMessage then offers a yes/no dialog, and its yes
     * button retries the same credentials with "yes" instead.
     */
    void signInWithEmail(String emailOrPhone, String password) {
        authenticate(emailOrPhone, password, "check");
    }

    private void authenticate(String emailOrPhone, String password, String repeat) {
        // The returned subscription is kept so onDestroy can cancel it; this activity is passed as
        // both callbacks.
        loginSubscription = ThisApplication.from(this).getAuth().signIn(emailOrPhone, password, repeat, this, this);
    }

    /**
     * Shows the loading dialog, then posts the password with auth_method "password" under code
     * 136. onSuccess matches that same 136 to finish with RESULT_OK, and every reply dismisses the
     * dialog.
     */
    private void reauthWithPassword(String password) {

        this.loadingDialog.showLoading(this);

        JSONObject prop = new JSONObject();

        JsonUtils.putOpt(prop, "auth_method", "password");
        JsonUtils.putOpt(prop, "password", password);

        ApiClient.post(136, prop, this);
    }

    @Override
    public void onFacebookSignIn() {
        String token = TokenPrefs.getToken(this);
        // Without a stored token, sign-in does not start: an error dialog shows, doGCMRegister
        // asks for registration again, and the user has to tap again.
        if (Strings.isBlank(token)) {
            DialogUtil.showCertificateError(this);
            doGCMRegister();
            return;
        }

        startFacebookLogin();
    }

    @Override
    public void onGoogleSignIn() {
        String token = TokenPrefs.getToken(this);
        if (Strings.isBlank(token)) {
            DialogUtil.showCertificateError(this);
            doGCMRegister();
            return;
        }

        startGoogleSignIn();
    }

    @Override
    public void onEmailSignIn(String emailOrPhone, String password) {

        String token = TokenPrefs.getToken(this);
        if (Strings.isBlank(token)) {
            // gcm is required to log in!
            DialogUtil.showCertificateError(this);
            doGCMRegister();
            return;
        }

        // The "reg" property may not be registered, so reg_type is set only when it exists.
        RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
        if (property != null) {
            property.reg_type = "email";
        }

        signInWithEmail(emailOrPhone, password);
    }

    @Override
    public void onFacebookReauth() {
        getFacebookReauthHelper().reauthenticate();
    }

    @Override
    public void onGoogleReauth() {
        getGoogleReauthHelper().startSignIn();
    }

    @Override
    public void onPasswordReauth(String password) {
        reauthWithPassword(password);
    }

    @Override
    public void onForgotPassword(String emailOrPhone) {
        Intent intent = ResettingPasswordActivity.createIntent(this, emailOrPhone);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onReauthFailed() {
        finish();
    }

    @Override
    public void showMessage(String message, final String emailOrPhone, final String password) {
        DialogUtil.showThreeButtonDialog(this, null, message,
                getString(R.string.custom_yes), (dialog, which) -> onYesConfirmed(emailOrPhone, password, dialog, which),
                getString(R.string.custom_no), null);
    }

    /**
     * dialog and which are ignored; only the captured credentials are used for the retry.
     */
    private void onYesConfirmed(String emailOrPhone, String password, DialogInterface dialog, int which) {
        authenticate(emailOrPhone, password, "yes");
    }

    private void showLoadingDialog() {
        this.loadingDialog.showLoading(this);
    }

    @Override
    public void onShow() {
        // runOnUiThread lets onShow and onHide be called from any thread; on the main thread it
        // runs the action at once.
        runOnUiThread(this::showLoadingDialog);
    }

    private void hideLoadingFragment() {
        this.loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    @Override
    public void onHide() {
        runOnUiThread(this::hideLoadingFragment);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Every API reply closes the loading dialog before its status code is examined.
        this.loadingDialog.dismissLoading(getSupportFragmentManager());

        switch (response.getStatusCode()) {
            // The same 136 that reauthWithPassword posts: this case logs reauth_complete with the
            // FROM_KEY flow and returns RESULT_OK to the caller.
            case 136: {
                JSONObject prop = new JSONObject();
                JsonUtils.putOpt(prop, "on", getIntent().getStringExtra("FROM_KEY"));
                Puree.send(LogEvent.newBuilder("auth", "reauth_complete").setProp(prop.toString()).buildAndTrack());

                setResult(RESULT_OK);
                this.finish();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onFailure(ApiFailure response) {
        this.loadingDialog.dismissLoading(getSupportFragmentManager());

        switch (response.getStatusCode()) {
            // A 135 failure closes the screen; any other failure keeps it open with the dialog
            // dismissed.
            case 135: {
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        // store it in the property registry
        RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
        // A ctsProfileMatch of true is stored as "1", and false or missing as "0", before the
        // property is registered again under "reg". Nothing is stored when data is null or no
        // property exists.
        if (data != null && property != null) {
            property.ctsProfileMatch = data.optBoolean("ctsProfileMatch") ? "1" : "0";
            PropertiesRegistry.register("reg", property);
        }
    }

    @Override
    public void onError(String tag) {
        // A failed attestation is only reported to Crashlytics with its tag; the stored
        // ctsProfileMatch value is left untouched.
        Crashlytics.logException(new IllegalStateException("Safetynet api failed: " + tag));
    }

    /**
     * Each helper is created on first use and then reused; the re-authentication helpers also
     * receive the FROM_KEY flow.
     */
    public FacebookLoginHandler getFacebookLoginHandler() {
        if (facebookLoginHandler == null) {
            facebookLoginHandler = new FacebookLoginHandler(this);
        }
        return facebookLoginHandler;
    }

    public FacebookReauthHelper getFacebookReauthHelper() {
        if (facebookReauthHelper == null) {
            facebookReauthHelper = new FacebookReauthHelper(this, getIntent().getStringExtra("FROM_KEY"));
        }
        return facebookReauthHelper;
    }

    public GoogleLoginHelper getGoogleLoginHelper() {
        if (googleLoginHelper == null) {
            googleLoginHelper = new GoogleLoginHelper(this);
        }
        return googleLoginHelper;
    }

    public GoogleReauthHelper getGoogleReauthHelper() {
        if (googleReauthHelper == null) {
            googleReauthHelper = new GoogleReauthHelper(this, getIntent().getStringExtra("FROM_KEY"));
        }
        return googleReauthHelper;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

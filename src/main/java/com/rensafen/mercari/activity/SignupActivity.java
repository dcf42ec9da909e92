/*
 * Runs the signup landing screen: the sign-up buttons start hidden, and an experiment run on every
 * start reveals either the Facebook, Google and email buttons or a registration-blocked notice.
 * Each tap is logged with the registration source registered at creation. The Facebook and Google
 * taps first need a push token and runtime permissions, while email registration and sign-in open
 * other screens for a result. When sign-in (request 8) or email registration (request 16) returns
 * OK, privacy reviews are loaded. The reviews subscription opened in onResume then either finishes
 * signup or opens the privacy screen (request 101), and that screen's return finishes signup.
 * isNewUser is saved with the instance state so that it survives recreation between these steps.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.feature.privacy.PrivacyActivity;
import com.rensafen.mercari.feature.privacy.PrivacyCallback;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;
import com.rensafen.mercari.feature.privacy.Review;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.sizefilter.FacebookLoginHandler;
import com.rensafen.mercari.sizefilter.GoogleLoginHelper;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.permission.PermissionStrings;
import com.rensafen.mercari.permission.SettingsSnackbar;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SignupActivity extends BaseActivity
        implements View.OnClickListener, PrivacyCallback {

    /**
     * Handed to the experiment run on every onStart; nothing in this class assigns it.
     */
    ExperimentApi registerHelper;
    private FacebookLoginHandler facebookHelper;
    private GoogleLoginHelper googleHelper;
    protected LoadingDialogFragment loadingDialog;
    /**
     * Driven in steps: loadReviews after a successful sign-in or registration result, results read
     * through reviewsSubject in onResume, and unsubscribe in onPause.
     */
    PrivacyReviewPresenter privacyManager;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Chooses the "new_user" or "existing_user" tag passed to the privacy screen; it is true only
     * after email registration and false after sign-in.
     */
    private boolean isNewUser;

    /**
     * The extras are read back in onCreate, and "source" is also forwarded to the email
     * registration and sign-in screens.
     */
    public static Intent createIntent(Context context, boolean notifyNeedLogin, int messageResId, String source) {
        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("notify_need_login", notifyNeedLogin);
        intent.putExtra("notify_need_login_message", messageResId);
        intent.putExtra("source", source);
        return intent;
    }

    /**
     * runOnUiThread lets the experiment callback arrive on any thread and still touch views
     * safely.
     */
    private void onSplashBlocked() {
        runOnUiThread(this::showRegistrationBlocked);
    }

    private void showRegistrationBlocked() {
        findView(R.id.registration_blocked).setVisibility(View.VISIBLE);
        findView(R.id.registration_blocked_title).setVisibility(View.VISIBLE);
    }

    /**
     * The Google helper's loading dialog is created before the buttons become tappable.
     */
    private void onSplashDone() {
        googleHelper.createLoadingDialog();
        runOnUiThread(this::showSignupButtons);
    }

    private void showSignupButtons() {
        findView(R.id.facebook_button).setVisibility(View.VISIBLE);
        findView(R.id.google_button).setVisibility(View.VISIBLE);
        findView(R.id.mail_button).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The buttons that onCreate hides stay hidden until one of these two callbacks runs.
        SplashActivity.runStage1AExperiment(registerHelper, this::onSplashDone, this::onSplashBlocked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        setContentView(R.layout.activity_signup);
        ViewUtils.setTranslucentStatusBar(this);
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        setClickListeners();

        Intent i = getIntent();

        ThisApplication.trackOffset(0);

        // A missing or blank source is logged as "intent", for example when the intent was built
        // without createIntent.
        String regSrc = i.getStringExtra("source");
        RegisterProperty p = new RegisterProperty();
        // sourceが無い場合は"intent"とする
        p.reg_src = Strings.isBlank(regSrc) ? "intent" : regSrc;
        // Stored under "reg" so that later events, such as the tap logs in onClick, read the same
        // reg_src.
        PropertiesRegistry.register("reg", p);
        Puree.send(LogEvent.newBuilder("reg", "reg_page_displayed")
                .properties(LogProperty.toJsonString(PropertiesRegistry.get("reg"))).send());

        if (i.getBooleanExtra("notify_need_login", false)) {
            // Defaults to 0 when absent, and only positive resource ids show the dialog.
            int message = getIntent().getIntExtra("notify_need_login_message", 0);

            if (message > 0) {
                DialogUtil.showOkDialog(SignupActivity.this, null, getString(message));
            }
        }

        facebookHelper = new FacebookLoginHandler(this);
        googleHelper = new GoogleLoginHelper(this);

        TextView tv = findView(R.id.SignupActivity_already_login);
        tv.setText(Strings.fromHtml(getString(R.string.SignupActivity_already_login)));

        // All choices start hidden so that nothing can be tapped before the experiment decides
        // which set to show.
        findView(R.id.facebook_button).setVisibility(View.GONE);
        findView(R.id.google_button).setVisibility(View.GONE);
        findView(R.id.mail_button).setVisibility(View.GONE);
        findView(R.id.registration_blocked).setVisibility(View.GONE);
        findView(R.id.registration_blocked_title).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delivered on the main thread because the handlers start activities; onPause clears this
        // subscription, so only one is open at a time.
        subscriptions.add(privacyManager.reviewsSubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(reviews -> {
            SignupActivity.this.onReviewsLoaded(reviews);
        }, throwable -> {
            SignupActivity.this.onReviewsError(throwable);
        }));
    }

    private void onReviewsLoaded(ArrayList<Review> reviews) {
        // Null or empty means there is no policy to review, and signup ends at once.
        if (reviews == null || reviews.isEmpty()) {
            finishSignup();
        } else {
            showPrivacyPolicy(reviews);
        }
    }

    private void onReviewsError(Throwable throwable) {
        // Finish signup even if the reviews could not be loaded
        finishSignup();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key as both onSaveInstanceState overloads.
        isNewUser = savedInstanceState.getBoolean("key_is_new_user");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_is_new_user", isNewUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("key_is_new_user", isNewUser);
    }

    @Override
    protected void onPause() {
        // The presenter and the local subscriptions are both released before super so that no
        // review result arrives while paused.
        privacyManager.unsubscribe();
        subscriptions.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleHelper.clearActivity();
    }

    private void setClickListeners() {
        findView(R.id.facebook_button).setOnClickListener(this);
        findView(R.id.google_button).setOnClickListener(this);
        findView(R.id.mail_button).setOnClickListener(this);
        findView(R.id.SignupActivity_already_login).setOnClickListener(this);
        // Close is handled apart from onClick, so it skips the token check and the tap logging.
        findView(R.id.close).setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(final View v) {
        // When launched from outside the app, closing opens home in a new task instead of
        // returning to a caller.
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // 新規登録系のボタンはGCMTokenが取れるまでブロックする。
        if (view.getId() == R.id.facebook_button || view.getId() == R.id.google_button ||
                view.getId() == R.id.register_button) {
            // Tokenが無い場合はまだGCMTokenを取れてないので、続行しない。
            String token = TokenPrefs.getToken(this);
            // A blank token shows an error, retries GCM registration and returns, so neither login
            // nor a tap log happens.
            if (Strings.isBlank(token)) {
                // もう一度GCMRegisterさせます。
                DialogUtil.showCertificateError(this);
                doGCMRegister();
                return;
            }
        }

        // Stays null for ids the switch does not handle, which skips the log below.
        String action = null;

        switch (view.getId()) {
        case R.id.facebook_button:
            // Request codes 100 and 200 are matched in onRequestPermissionsResult, and the tap is
            // logged whether login starts or permission is requested.
            if(PermissionUtil.hasAllPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupThird.values))
                facebookHelper.startLogin();
            else {
                ActivityCompat.requestPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupThird.values, 100);
            }

            action = "reg_facebook_tap";
            break;
        case R.id.google_button:
            if(PermissionUtil.hasAllPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupSecond.values))
                googleHelper.startSignIn();
            else {
                ActivityCompat.requestPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupSecond.values, 200);
            }
            action = "reg_google_tap";
            break;
        case R.id.mail_button:
            Intent intent = new Intent(this, UserRegisterActivity.class);
            intent.putExtra("source", getIntent().getStringExtra("source"));
            // Code 16 is matched on the full request code in onActivityResult.
            startActivityForResult(intent, 16);
            action = "reg_email_tap";
            break;
        case R.id.SignupActivity_already_login:
            Bundle extras = new Bundle();
            extras.putString("source", getIntent().getStringExtra("source"));
            // Code 8 is compared against the lower 16 bits of the returned request code.
            startActivityForResult(SignInActivity.createIntent(this, SignInActivity.ALL_PROVIDERS, extras), 8);
            action = "reg_signin_tap";
            break;
        }

        if (action != null) {
            // Builds the log properties from the "reg" entry registered in onCreate, using the
            // "reg_src" key.
            JSONObject json = LogProperty
                    .getJSONObject(PropertiesRegistry.get("reg"), "reg_src");
            Puree.send(LogEvent.newBuilder("reg", action).properties(json.toString()).send());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both login helpers before the codes of this screen are checked.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);

        // strip the fragment index bits from the request code
        int lower = requestCode & 0xffff;

        // Any return from the privacy screen ends signup, whatever its result code.
        if (requestCode == 101) {
            finishSignup();
        }

        // Sign-in is matched on the masked code and email registration on the raw code; both
        // reload reviews and record which path was taken.
        if (lower == 8 && resultCode == RESULT_OK) {
            privacyManager.loadReviews();
            isNewUser = false;
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            privacyManager.loadReviews();
            isNewUser = true;
        }
    }

    /**
     * Request 101 brings control back to onActivityResult, which finishes signup.
     */
    public void showPrivacyPolicy(ArrayList<Review> reviews) {
        startActivityForResult(PrivacyActivity.createIntent(this,
                reviews, isNewUser ? "new_user" : "existing_user"),
                101);
    }

    /**
     * From an external launch this opens home in a new task; otherwise RESULT_OK is set for the
     * caller before finishing.
     */
    public void finishSignup() {
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (PermissionUtil.allRequestedGranted(PermissionStrings.PermissionGroups.PermissionGroupThird.values, permissions, grantResults)) {
                    // The grant or denial event is sent only on SDK 23 or later.
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(true, "signup"));
                    }
                    facebookHelper.startLogin();
                } else {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(false, "signup"));
                    }
                    // When any permission is denied, login does not start and a snackbar leading
                    // to settings is shown.
                    SettingsSnackbar.show(this, findViewById(R.id.signup_root),
                            R.string.permissions_user_register_request_permissions_text,
                            R.string.permissions_user_register_request_permissions_action, "signup");
                }
                break;
            case 200:
                if (PermissionUtil.allRequestedGranted(PermissionStrings.PermissionGroups.PermissionGroupSecond.values, permissions, grantResults)) {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(true, "signup"));
                    }
                    googleHelper.startSignIn();
                } else {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(false, "signup"));
                    }
                    SettingsSnackbar.show(this, findViewById(R.id.signup_root),
                            R.string.permissions_user_register_request_permissions_text,
                            R.string.permissions_user_register_request_permissions_action, "signup");
                }
                break;
            default:
                // Request codes that this screen did not issue go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void execute() {
        privacyManager.loadReviews();
    }
}

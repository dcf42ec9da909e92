/*
 * Signup entry screen. onCreate hides the signup buttons and the blocked notice, and the onStart
 * experiment reveals one of the two. Every click passes through a second experiment that picks
 * either the full signup/sign-in handling or a reduced path. When email registration (16) or
 * sign-in (101) returns OK, privacy reviews are loaded. The subscription made in onResume then
 * opens PrivacyActivity (102) if reviews are pending, otherwise it goes to TopActivity. Any return
 * from 102 also ends at TopActivity. isNewUser survives recreation through saved state and chooses
 * the label passed to PrivacyActivity.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.draft.PreferenceStore;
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
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.permission.PermissionStrings;
import com.rensafen.mercari.permission.SettingsSnackbar;
import com.rensafen.mercari.sizefilter.FacebookLoginHandler;
import com.rensafen.mercari.sizefilter.GoogleLoginHelper;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class IntroSignupActivity extends BaseActivity implements View.OnClickListener, PrivacyCallback {

    public static Intent createIntent(Context context) {
        return new Intent(context, IntroSignupActivity.class);
    }

    /**
     * Filled by the inject(this) call in onCreate, together with the two fields below. onStart and
     * onResume rely on them being set.
     */
    PrivacyReviewPresenter privacyManager;
    PreferenceStore appEvents;
    ExperimentApi signupConfig;

    /**
     * Holds the reviews subscription made in onResume. It is cleared in onPause, so each resume
     * holds exactly one subscription.
     */
    private rx.subscriptions.CompositeSubscription disposables = new rx.subscriptions.CompositeSubscription();
    private GoogleLoginHelper permissionHelper;
    private FacebookLoginHandler facebookHelper;

    /**
     * True after email registration (request 16), false after sign-in (101). openPrivacyPolicy
     * turns it into "new_user" or "existing_user".
     */
    private boolean isNewUser;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before anything that touches privacyManager or signupConfig.
        ThisApplication.from(this).getAppComponent().inject(this);
        ThisApplication.trackOffset(0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_intro_signup);
        ViewUtils.setTranslucentStatusBar(this);
        bindViews();
        facebookHelper = new FacebookLoginHandler(this);
        permissionHelper = new GoogleLoginHelper(this);

        logRegisterPage();
        // All signup buttons start hidden; the experiment run in onStart decides whether they or
        // the registration-blocked notice become visible.
        findView(R.id.facebook_button).setVisibility(View.GONE);
        findView(R.id.google_button).setVisibility(View.GONE);
        findView(R.id.mail_button).setVisibility(View.GONE);
        findView(R.id.registration_blocked).setVisibility(View.GONE);
        findView(R.id.registration_blocked_title).setVisibility(View.GONE);
    }

    protected void bindViews() {
        findView(R.id.facebook_button).setOnClickListener(this);
        findView(R.id.google_button).setOnClickListener(this);
        findView(R.id.mail_button).setOnClickListener(this);
        TextView signInText = findView(R.id.IntroSignupActivity_already_signup);
        signInText.setText(Strings.fromHtml(getString(R.string.IntroSignupActivity_signIn)));
        signInText.setOnClickListener(this);
        // The skip view gets no plain click listener, so this stream is its only click path. Only
        // the first click in each 500 ms window passes, and the subscription is disposed with the
        // lifecycle.
        com.jakewharton.rxbinding2.view.RxView.clicks(findView(R.id.skip))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onSkipClicked);
    }

    private void onSkipClicked(Object v) {
        // Routing through onClick with the skip view makes skip follow the same experiment
        // branching as the other buttons.
        onClick(findView(R.id.skip));
    }

    @Override protected void onResume() {
        super.onResume();
        // Results are delivered on the main thread because the handlers start activities and
        // finish this one.
        disposables.add(privacyManager.reviewsSubject
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleUserList, this::onUserLoadError));
    }

    private void handleUserList(ArrayList<Review> reviews) {
        // A null or empty list means nothing needs agreement, so the user goes straight to the top
        // screen.
        if (reviews != null && !reviews.isEmpty()) {
            openPrivacyPolicy(reviews);
        } else {
            goToTop();
        }
    }

    /**
     * A failed load is treated like having no reviews, so the user is not stuck on this screen.
     */
    private void onUserLoadError(Throwable t) {
        goToTop();
    }

    @Override protected void onStart() {
        super.onStart();
        // Both callbacks wrap their view changes in runOnUiThread, so the experiment may invoke
        // them off the main thread.
        SplashActivity.runStage1AExperiment(signupConfig, this::onStartPermissionCheck, this::showRegistrationBlockedAsync);
    }

    private void onStartPermissionCheck() {
        permissionHelper.createLoadingDialog();
        runOnUiThread(this::showSignupButtons);
    }

    private void showSignupButtons() {
        findView(R.id.facebook_button).setVisibility(View.VISIBLE);
        findView(R.id.google_button).setVisibility(View.VISIBLE);
        findView(R.id.mail_button).setVisibility(View.VISIBLE);
    }

    private void showRegistrationBlockedAsync() {
        runOnUiThread(this::showRegistrationBlocked);
    }

    private void showRegistrationBlocked() {
        findView(R.id.registration_blocked).setVisibility(View.VISIBLE);
        findView(R.id.registration_blocked_title).setVisibility(View.VISIBLE);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag so that the label sent to PrivacyActivity is still correct after the
        // activity is recreated.
        isNewUser = savedInstanceState.getBoolean("key_is_new_user");
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_is_new_user", isNewUser);
    }

    /**
     * Both overloads write the same key, so the flag is saved whichever one the framework calls.
     */
    @Override public void onSaveInstanceState(Bundle outState, PersistableBundle ps) {
        super.onSaveInstanceState(outState, ps);
        outState.putBoolean("key_is_new_user", isNewUser);
    }

    @Override protected void onPause() {
        // clear() unsubscribes but keeps the CompositeSubscription usable; unsubscribe() would
        // make every later add in onResume unsubscribe at once.
        disposables.clear();
        privacyManager.unsubscribe();
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops the helper's reference to this activity once the activity is destroyed.
        permissionHelper.clearActivity();
    }

    private void logRegisterPage() {
        RegisterProperty property = new RegisterProperty();
        // The property is registered under "reg" so the tap events in onSignupButtonClicked can
        // reuse its reg_src.
        property.reg_src = "launch";
        property.isIntro = true;
        PropertiesRegistry.register("reg", property);
        JSONObject prop = LogProperty.toJSONObject(property);
        Puree.send(LogEvent.newBuilder("reg", "reg_page_displayed").setProp(prop.toString()).send());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to both login helpers before the request codes below are
        // checked, and whatever the resultCode.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);

        // 102 is checked before the RESULT_OK test, so leaving the privacy screen by any result
        // leads to the top screen.
        if (requestCode == 102) {
            goToTop();
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // ユーザーがログインしたらプライバシーポリシーを取得して、同意ダイアログを表示
            case 16:
                privacyManager.loadReviews();
                // Email registration came from request 16, so the user is recorded as new for the
                // privacy screen label.
                isNewUser = true;
                break;
            case 101:
                privacyManager.loadReviews();
                // Sign-in came from request 101, so the user is recorded as existing.
                isNewUser = false;
                break;
        }
    }

    @Override public void onClick(View v) {
        // Every click passes through this experiment. The first callback gives the full handling
        // and the second gives the reduced one.
        SplashActivity.runFullScreenModalExperiment(signupConfig, () -> onSignupButtonClicked(v), () -> onOtherButtonClicked(v));
    }

    private void onSignupButtonClicked(View v) {
        int id = v.getId();

        // GCM Tokenが未取得ならGCM登録をやり直す
        if (id == R.id.facebook_button || id == R.id.google_button || id == R.id.login_button) {
            // A blank token shows an error dialog, restarts registration and returns before any
            // action is logged.
            if (Strings.isBlank(TokenPrefs.getToken(this))) {
                DialogUtil.showCertificateError(this);
                doGCMRegister();
                return;
            }
        }
        // Stays null for ids not listed in the switch, so no tap event is sent for them.
        String action = null;

        switch (id) {
            case R.id.close:
                ThisApplication.trackOffset(6);
                action = "reg_close_tap";
                goToTop();
                break;
            case R.id.IntroSignupActivity_already_signup:
                startActivityForResult(SignInActivity.createIntent(this), 101);
                action = "reg_signin_tap";
                break;
            case R.id.skip:
                ThisApplication.trackOffset(7);
                action = "reg_skip_tap";

                goToTop();
                break;
            case R.id.facebook_button:
                // The login starts only if every permission in the group is held. Otherwise they
                // are requested with code 10, and onRequestPermissionsResult resumes the login
                // when they are granted. The tap is logged either way.
                if (PermissionUtil.hasAllPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupThird.values)) {
                    facebookHelper.startLogin();
                } else {
                    ActivityCompat.requestPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupThird.values, 10);
                }
                action = "reg_facebook_tap";
                break;
            case R.id.google_button:
                // Same pattern as the facebook button, using the second permission group and
                // request code 20.
                if (PermissionUtil.hasAllPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupSecond.values)) {
                    permissionHelper.startSignIn();
                } else {
                    ActivityCompat.requestPermissions(this, PermissionStrings.PermissionGroups.PermissionGroupSecond.values, 20);
                }
                action = "reg_google_tap";
                break;
            case R.id.mail_button:
                // Request code 16 marks the user as new when the result comes back OK.
                startActivityForResult(new Intent(this, UserRegisterActivity.class), 16);
                action = "reg_email_tap";
                break;
        }

        if (action != null) {
            // Uses reg_src from the property registered in logRegisterPage, so the tap events
            // carry the same source as the page-display event.
            JSONObject oldProp = LogProperty.getJSONObject(PropertiesRegistry.get("reg"), "reg_src");
            Puree.send(LogEvent.newBuilder("reg", action).setProp(oldProp.toString()).send());
        }
    }

    private void onOtherButtonClicked(View v) {
        int id = v.getId();
        // On this path only the sign-in link keeps its normal behaviour; every other view, skip
        // included, opens ModalActivity.
        if (id == R.id.IntroSignupActivity_already_signup) {
            startActivityForResult(SignInActivity.createIntent(this), 101);
        } else {
            startActivity(new Intent(this, ModalActivity.class));
        }
    }

    public void openPrivacyPolicy(ArrayList<Review> reviews) {
        // Request code 102 makes onActivityResult send the user to the top screen whatever the
        // privacy screen returns.
        startActivityForResult(PrivacyActivity.createIntent(this, reviews, isNewUser ? "new_user" : "existing_user"),
                102);
    }

    public void goToTop() {
        startActivity(TopActivity.createIntentWithTag(this, "menu_home"));
        // finish removes the intro from the back stack, so Back from the top screen does not
        // return here.
        finish();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 10 and 20 match the requests made in onSignupButtonClicked. A grant resumes the
        // matching login and a denial shows a snackbar with the settings action. Permission events
        // are only sent on SDK 23 or later.
        switch (requestCode) {
            case 10:
                if (PermissionUtil.allRequestedGranted(PermissionStrings.PermissionGroups.PermissionGroupThird.values, permissions, grantResults)) {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(true, "signup"));
                    }
                    facebookHelper.startLogin();
                } else {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(false, "signup"));
                    }
                    SettingsSnackbar.show(this, findViewById(R.id.intro_signup_root), R.string.permissions_user_register_request_permissions_text,
                            R.string.permissions_user_register_request_permissions_action, "signup");
                }
                break;
            case 20:
                if (PermissionUtil.allRequestedGranted(PermissionStrings.PermissionGroups.PermissionGroupSecond.values, permissions, grantResults)) {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(true, "signup"));
                    }
                    permissionHelper.startSignIn();
                } else {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(false, "signup"));
                    }
                    SettingsSnackbar.show(this, findViewById(R.id.intro_signup_root), R.string.permissions_user_register_request_permissions_text,
                            R.string.permissions_user_register_request_permissions_action, "signup");
                }
                break;
            default:
                // Request codes not made by this screen go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void execute() {
        privacyManager.loadReviews();
    }
}

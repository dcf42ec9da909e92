/*
 * Collects a nickname, email, password, optional invitation code and gender for email sign-up,
 * then hands them to the app's Auth to register. On creation it logs a signup-start event when a
 * "reg" property is registered, runs an A/B experiment that may force the soft keyboard open, and
 * attaches an autofill helper that logs when hints are shown or picked. A tap on the register
 * button needs a GCM token, validates the required fields, and then either registers or first
 * requests the first permission group; the permission result either registers or shows a settings
 * snackbar. Because the activity is also a StateListener, Auth's registration drives the loading
 * dialog through onShow and onHide.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.abtest.core.AbTestEngine;
import com.abtest.core.AbTestVariant;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.AutoFillHelper;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.permission.PermissionStrings;
import com.rensafen.mercari.permission.SettingsSnackbar;
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback;
import com.rensafen.mercari.ui.SelectGenderView;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, StateListener {
    /**
     * The three autofill-aware fields are handed to AutoFillHelper in onCreate and are the ones
     * validateInputs requires.
     */
    private EditTextWithAutoFillCallback nickNameField;
    private EditTextWithAutoFillCallback emailField;
    private EditTextWithAutoFillCallback passwordField;
    private EditText invitationIdField;
    private SelectGenderView genderView;
    private View genderTitleView;

    protected LoadingDialogFragment loadingDialog;

    /**
     * Set by validateInputs to the message for the first empty required field and shown as a toast
     * by onClick; it stays empty until a validation fails.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Built once here and reused for every show and hide that Auth triggers through onShow and
        // onHide.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        // Must run before the AutoFillHelper below is created, because that helper receives the
        // field references this call assigns.
        initViews();
        ViewUtils.setViewsVisible(true, this.genderTitleView, this.genderView);
        ThisApplication.trackOffset(50);

        // The cast assumes the registry keeps a RegisterProperty under "reg"; when none is
        // registered the start event is not sent at all.
        RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
        if (property != null) {
            // 登録のプロパティがある場合は reg_signup_start を送信する
            property.reg_type = "email";
            Puree.send(LogEvent.newBuilder("reg", "reg_signup_start")
                    .setProp(LogProperty.toJsonString(PropertiesRegistry.get("reg")))
                    .buildAndTrack());
        }

        // ABテストのグループに応じてキーボードを表示する
        final String experimentName = "muk-4479-android-registration-tweaks";
        AbTestEngine.run(experimentName, new ExperimentLogger() {
            @Override
            public void run(AbTestVariant variant) {
                // super.run is called first, so ExperimentLogger handles the variant before the
                // keyboard decision is made.
                super.run(variant);
                // The soft keyboard is forced visible for every variant except the one whose
                // getVariant() returns 2.
                if(variant.getVariant() != 2) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // オートフィル対応
        getLifecycle().addObserver(new AutoFillHelper(this, new AutoFillHelper.AutoFillHelperCallback() {
            // Maps the field's id to an event name; an id outside the three fields leaves the
            // builder null and nothing is sent. The "reg" property is attached only when the
            // registry holds one.
            @Override
            public void autoFillInputShown(View view) {
                LogEvent.Builder logEventBuilder = null;
                switch (view.getId()) {
                    case R.id.nick_name: {
                        logEventBuilder = LogEvent.newBuilder("reg", "reg_username_hint_display");
                        break;
                    }
                    case R.id.email: logEventBuilder = LogEvent.newBuilder("reg", "reg_email_hint_display"); break;
                    case R.id.password: logEventBuilder = LogEvent.newBuilder("reg", "reg_password_hint_display"); break;
                }
                if (logEventBuilder != null) {
                    RegisterProperty property =
                            (RegisterProperty) PropertiesRegistry.get("reg");
                    if (property != null) {
                        logEventBuilder.setProp(LogProperty.toJsonString(property));
                    }
                    Puree.send(logEventBuilder.buildAndTrack());
                }
            }

            // Mirrors autoFillInputShown with "select" events; for example, picking a hint in the
            // email field sends reg_email_hint_select.
            @Override
            public void autoFillInputSelected(View view) {
                LogEvent.Builder logEventBuilder = null;
                switch (view.getId()) {
                    case R.id.nick_name: {
                        logEventBuilder = LogEvent.newBuilder("reg", "reg_username_hint_select");
                        break;
                    }
                    case R.id.email: logEventBuilder = LogEvent.newBuilder("reg", "reg_email_hint_select"); break;
                    case R.id.password: logEventBuilder = LogEvent.newBuilder("reg", "reg_password_hint_select"); break;
                }
                if (logEventBuilder != null) {
                    RegisterProperty property =
                            (RegisterProperty) PropertiesRegistry.get("reg");
                    if (property != null) {
                        logEventBuilder.setProp(LogProperty.toJsonString(property));
                    }
                    Puree.send(logEventBuilder.buildAndTrack());
                }
            }
        }, emailField, nickNameField, passwordField));
    }

    /**
     * Binds the form views, routes register-button taps to onClick, and renders the agreement text
     * from HTML so that its link taps reach onAgreeLinkClicked.
     */
    private void initViews() {
        nickNameField = findView(R.id.nick_name);
        emailField = findView(R.id.email);
        passwordField = findView(R.id.password);
        invitationIdField = findView(R.id.invitation_id_et);
        genderTitleView = findView(R.id.gender_title);
        genderView = findView(R.id.gender_view);
        findView(R.id.register_button).setOnClickListener(this);

        UrlLinkMovementMethod urlMovement = new UrlLinkMovementMethod();
        urlMovement.setUrlClickListener(this::onAgreeLinkClicked);

        TextView termTextView = findView(R.id.agree_tv);
        termTextView.setText(Strings.fromHtml(getString(R.string.start_rule_agreement)));
        termTextView.setMovementMethod(urlMovement);
    }

    /**
     * The tapped uri is ignored; every link in the agreement text opens the rule agreement URL in
     * WebActivity.
     */
    private void onAgreeLinkClicked(TextView target, Uri uri) {
        startActivity(WebActivity.createIntent(this, GuideConstants.RULE_AGREEMENT_URL));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the gender is saved here; onRestoreInstanceState reads it back under the same
        // "gender" key.
        outState.putString("gender", genderView.getSelectedGender());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String gender = savedInstanceState.getString("gender");
        genderView.setGender(gender);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_button) {
            // Registration stops silently when ensureGcmToken returns null.
            if (Auth.ensureGcmToken(this) == null) {
                return;
            }
            // The keyboard is hidden before validation, so it is closed whichever follows, the
            // error toast or registration.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            boolean valid = validateInputs();
            if (!valid) {
                ThisApplication.from(this).showToast(errorMessage);
                return;
            }

            // Registration starts immediately only when every permission in the first group is
            // already granted.
            if (PermissionUtil.hasAllPermissions(this,
                    PermissionStrings.PermissionGroups.PermissionGroupFirst.values)) {
                register();
            } else {
                // Request code 100 is the case that onRequestPermissionsResult handles by
                // registering or showing the snackbar.
                ActivityCompat.requestPermissions(this,
                        PermissionStrings.PermissionGroups.PermissionGroupFirst.values, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (PermissionUtil.allRequestedGranted(PermissionStrings.PermissionGroups.PermissionGroupFirst.values,
                        permissions, grantResults)) {

                    // The permission outcome is logged only on API 23 and above, where permissions
                    // are granted at runtime.
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(true, "signup"));
                    }
                    register();

                } else {
                    if (DeviceInfo.isSdkAtLeast23()) {
                        Puree.send(TrackingUtil.buildPermissionEvent(false, "signup"));
                    }
                    // When any permission is refused the user is not registered; the snackbar,
                    // tagged "signup", is anchored on the root view instead.
                    SettingsSnackbar.show(this, findViewById(R.id.user_register_root),
                            R.string.permissions_user_register_request_permissions_text,
                            R.string.permissions_user_register_request_permissions_action,
                            "signup");
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns null rather than an empty string when the field is empty, so register passes null
     * for a missing invitation code.
     */
    private String getInvitationCode() {
        String value = null;
        if (InputValidator.isFieldNotEmpty(invitationIdField)) {
            value = invitationIdField.getText().toString();
        }
        return value;
    }

    /**
     * Fills the Email register parameter from the current field values; the activity is passed to
     * Auth twice, and because it implements StateListener, Auth can call onShow and onHide around
     * the request.
     */
    private void register() {
        Auth.RegisterParam param = Auth.RegisterParam.Email;
        param.name = nickNameField.getText().toString();
        param.email = emailField.getText().toString();
        param.password = passwordField.getText().toString();
        param.gender = genderView.getSelectedGender();
        param.invitationCode = getInvitationCode();
        ThisApplication.getInstance().getAuth().registerWithMethod(param, this, this);
    }

    /**
     * Checks the fields in the order email, password, nickname and stops at the first empty one;
     * with both email and password empty, only the email message is set. Gender and invitation
     * code are not checked.
     */
    private boolean validateInputs() {
        if (!InputValidator.isFieldNotEmpty(emailField)) {
            errorMessage = getResources().getString(R.string.vdt_email_no_input);
            return false;
        }

        if (!InputValidator.isFieldNotEmpty(passwordField)) {
            errorMessage = getResources().getString(R.string.vdt_password_no_input);
            return false;
        }

        if (!InputValidator.isFieldNotEmpty(nickNameField)) {
            errorMessage = getResources().getString(R.string.vdt_nickname_no_input);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With request code 16 and RESULT_OK, the OK result is passed on to this screen's
            // caller and the screen closes; any other code or result is ignored.
            case 16:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onShow() {
        loadingDialog.showLoading(this);
    }

    @Override
    public void onHide() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }
}

/*
 * Collects a phone number for SMS verification during registration. On creation it logs the
 * landing event and prefills the device's line number when phone permissions allow. Tapping the
 * empty field opens Google's credential hint picker, whose digits fill the field. Sending passes
 * the number to auth.requestSmsCode with this activity as listener, so onShow and onHide drive the
 * loading dialog and onError hands failures to the error handler. A result of request 16 with
 * RESULT_OK closes the screen with RESULT_OK.
 */
package com.rensafen.mercari.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.feature.common.ui.FocusControl;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class SmsAuthActivity extends BaseActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, StateListener {

    /**
     * Neither field is assigned in this class; auth sends the SMS request and userApi handles
     * errors in onError.
     */
    Auth auth;
    ErrorHandler userApi;
    private EditText phoneNumberField;
    private Button sendButton;
    private TextView guideText;
    private LoadingDialogFragment loadingDialog;
    private String deviceNumber;

    /**
     * Shows and hides the keyboard for the phone field around the hint picker.
     */
    private FocusControl hintHelper;
    /**
     * Captured only when send passes validation, and returned by getPhoneNumber.
     */
    private String phoneNumber;
    private GoogleApiClient googleApiClient;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        setContentView(R.layout.activity_sms_auth);
        initViews();
        setClickListeners();
        hintHelper = new FocusControl(phoneNumberField, this);
        prefillDeviceNumber();
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        ThisApplication.trackOffset(30);
        Puree.send(LogEvent.newBuilder("reg", "reg_phone_land")
                .properties(LogProperty.toJsonString(PropertiesRegistry.get("reg"))).send());

        // enableAutoManage ties the client's connection to this activity's lifecycle, and
        // CREDENTIALS_API is what getHintPickerIntent needs.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API)
                .build();
    }

    private void initViews() {
        phoneNumberField = (EditText) findViewById(R.id.phone_number_et);
        sendButton = (Button) findViewById(R.id.sms_send_button);
        guideText = (TextView) findViewById(R.id.sms_guide_tv);

        // The flag is set once the field attaches to a window; onDestroy unsubscribes.
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.attaches(phoneNumberField).subscribe(this::showFlagDrawable));

        // Phone number ABテスト用のコード
        com.abtest.core.AbTestEngine.run("muk-4479-android-registration-tweaks", new ExperimentLogger() {
            @Override
            public void run(com.abtest.core.AbTestVariant variant) {
                super.run(variant);

                // Only variant 2 changes the header text; every other variant keeps the layout's
                // text.
                if (variant.getVariant() == 2) {
                    TextView textView = (TextView) SmsAuthActivity.this.findViewById(R.id.header);
                    textView.setText(R.string.sms_auth_info_header_variant_2);
                }
            }
        });
    }

    private void showFlagDrawable(Void x) {
        Drawable drawable = android.support.v7.content.res.AppCompatResources.getDrawable(phoneNumberField.getContext(), R.drawable.uk_flag);
        // ScaleDrawable draws nothing at level 0, so setLevel is required. With scale 0.5 and
        // level 900, each side shrinks by 0.5 × (10000 − 900) / 10000 = 0.455, which leaves about
        // 54.5% of the intrinsic size.
        ScaleDrawable scaleDrawable = new ScaleDrawable(drawable, Gravity.CENTER, 0.5f, 0.5f);
        scaleDrawable.setLevel(900);
        phoneNumberField.setCompoundDrawablesWithIntrinsicBounds(scaleDrawable, null, null, null);
    }

    private void setClickListeners() {
        sendButton.setOnClickListener(this);
        guideText.setOnClickListener(this);
        phoneNumberField.setOnClickListener(this);
    }

    private void prefillDeviceNumber() {
        // prefill only when the phone permissions are granted
        if (!PermissionUtil.hasAnyPermission(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_SMS"})) {
            return;
        }

        try {
            TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception while reading the line number leaves an empty string in the field.
            deviceNumber = phoneMgr.getLine1Number();
        } catch (Exception e) {
            deviceNumber = "";
        }

        phoneNumberField.setText(deviceNumber);
    }

    private boolean isPhoneNumberValid() {
        // Checks only that the field is not empty, not the number's format.
        return InputValidator.isFieldNotEmpty(phoneNumberField);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.phone_number_et:
            phoneNumberField.requestFocus();

            // Show the picker only while the field is empty
            if (TextUtils.isEmpty(phoneNumberField.getText().toString())) {
                showHintPicker();
            }
            break;

        case R.id.sms_guide_tv:
            gotoGuide(GuideConstants.SMS_AUTH_GUIDE);
            break;

        case R.id.sms_send_button:
            if (isPhoneNumberValid()) {
                phoneNumber = phoneNumberField.getText().toString();
                // The activity is passed as the state listener, so onShow, onHide and onError
                // receive the request's progress.
                auth.requestSmsCode(phoneNumber, this);
            } else {
                errorDialog(getString(R.string.error), getString(R.string.vdt_phone_number_no_input));
            }
            break;

        default:
            break;
        }
    }

    private void showHintPicker() {
        // The keyboard is hidden first so that it does not cover the picker.
        hintHelper.hideKeyboard();

        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        try {
            PendingIntent intent = com.google.android.gms.auth.api.Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
            // Request code 1000 is handled in onActivityResult. If the picker cannot start, the
            // failure is logged and the keyboard is shown again.
            startIntentSenderForResult(intent.getIntentSender(), 1000, null, 0, 0, 0);
            Puree.send(LogEvent.newBuilder("reg", "reg_phone_hint_display").send());
        } catch (Exception e) {
            timber.log.Timber.w(e, "Could not start hint picker Intent");
            hintHelper.showKeyboard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result on request 16 is passed straight through to this screen's caller.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Puree.send(LogEvent.newBuilder("reg", "reg_phone_hint_select").send());
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                // Keeps digits only, so "+44 (20) 1234" becomes "44201234".
                String number = credential.getId().replaceAll("[^\\d]", "");
                // An id with no digits at all falls back to manual entry.
                if (Strings.isNotBlank(number)) {
                    phoneNumberField.setText(number);
                } else {
                    // no usable number was picked, fall back to the keyboard
                    hintHelper.showKeyboard();
                }
            } else {
                // picker was dismissed without a selection
                Puree.send(LogEvent.newBuilder("reg", "reg_phone_hint_dismiss").send());
                hintHelper.showKeyboard();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unsubscribe, unlike clear, leaves the composite unusable, which fits only here at
        // teardown.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onShow() {
        loadingDialog.showLoading(this);
    }

    @Override
    public void onHide() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    public void onError(Throwable throwable) {
        // Failures reported by the SMS request are delegated with this activity as context.
        userApi.handleThrowable(throwable, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connection callbacks only log; the hint picker is attempted whatever the connection
        // state is.
        timber.log.Timber.d("GoogleApiClient Connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        timber.log.Timber.d("GoogleApiClient is suspended with cause code: %s", cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        timber.log.Timber.d("GoogleApiClient failed to connect: %s", result);
    }
}

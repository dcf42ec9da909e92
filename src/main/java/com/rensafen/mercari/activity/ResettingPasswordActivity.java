package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.AutoFillHelper;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.lang.constant.GuideConstants;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Password-reset request screen: the user enters an email or phone number, optionally prefilled
 * from the intent, and taps send. onClick validates that the field is non-empty, a yes/no dialog
 * confirms the address, then request 48 is posted with the loading dialog shown. On success the
 * entered value goes back to the caller as an "email" result extra and the screen finishes; on
 * failure only the dialog is dismissed. An AutoFillHelper lifecycle observer logs autofill hint
 * events for the email field.
 */
public class ResettingPasswordActivity
        extends BaseActivity
        implements View.OnClickListener, ApiCallback {
    /**
     * Both createIntent(Context, String) and prefillEmail use this constant, so the key always matches,
     * spelling included.
     */
    private static final String prefillEmailKey =
            "PREFILL_EMAIIL_ADDRESS_BUNDLE." + ResettingPasswordActivity.class.getSimpleName();


    private EditTextWithAutoFillCallback emailField;
    private Button sendButton;

    private String errorMessage;
    private LoadingDialogFragment loadingDialog;


    public static Intent createIntent(Context context) {
        return new Intent(context, ResettingPasswordActivity.class);
    }

    /**
     * A null email stores null, so prefillEmail then sets empty text.
     */
    public static Intent createIntent(Context context, final String email) {
        final Bundle bundle = new Bundle();
        bundle.putString(prefillEmailKey, email);
        return new Intent(context, ResettingPasswordActivity.class).putExtras(bundle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetting_password);
        loadingDialog = LoadingDialogFragment.newInstance();
        bindViews();

        // Prefilled only on first creation, so text restored after recreation is not overwritten.
        if (savedInstanceState == null) {
            prefillEmail();
        }

        setListeners();

        // Added as a lifecycle observer so the helper follows this activity's lifecycle; only the
        // email_et view produces log events.
        getLifecycle().addObserver(new AutoFillHelper(
                ResettingPasswordActivity.this,
                new AutoFillHelper.AutoFillHelperCallback() {
                    @Override
                    public void autoFillInputShown(View v) {
                        LogEvent logEvent;
                        switch (v.getId()) {
                            case R.id.email_et:
                                logEvent = LogEvent.newBuilder("reset", "reg_email_hint_display").build();
                                break;
                            default:
                                logEvent = null;
                        }
                        if (logEvent != null) {
                            Puree.send(logEvent);
                        }
                    }

                    @Override
                    public void autoFillInputSelected(View v) {
                        LogEvent logEvent;
                        switch (v.getId()) {
                            case R.id.email_et:
                                logEvent = LogEvent.newBuilder("reset", "reg_email_hint_select").build();
                                break;
                            default:
                                logEvent = null;
                        }
                        if (logEvent != null) {
                            Puree.send(logEvent);
                        }
                    }
                }, emailField));

    }

    private void prefillEmail() {
        final String prefillEmail = getIntent().getStringExtra(prefillEmailKey);
        emailField.setText(prefillEmail);
    }

    private void bindViews() {
        emailField = (EditTextWithAutoFillCallback) findViewById(R.id.email_et);
        sendButton = (Button) findViewById(R.id.send_btn);
    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
    }

    private void showConfirmDialog() {

        // The entered text is appended directly after the confirmation string.
        String message = getString(R.string.send_confirmation) + emailField.getText().toString();

        AlertDialog.Builder m_Builder = new AlertDialog.Builder(this);

        m_Builder.setMessage(message);
        m_Builder.setPositiveButton(R.string.custom_yes, this::onConfirmClicked);
        m_Builder.setNegativeButton(R.string.custom_no, ResettingPasswordActivity::onCancelClicked);
        m_Builder.setCancelable(true);
        m_Builder.create().show();

    }

    /**
     * No-op; the dialog closes by itself when the negative button is tapped.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        sendResetRequest();
    }

    private void sendResetRequest() {
        String email = emailField.getText().toString();
        loadingDialog.showLoading(this);

        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "email", email);
        // The raw field text is sent under "email" with no trimming.
        ApiClient.post(48, params, this);

    }

    @Override
    public void onSuccess(@NonNull ApiSuccessResponse response) {
        // Dismisses the loading dialog before finishing with the result.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        returnEmailResult();
    }

    @Override
    public void onFailure(@NonNull ApiFailure failure) {
        // The screen stays open on failure, so the user can retry.
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    /**
     * Returns the value the field holds now, as the "email" extra with RESULT_OK.
     */
    private void returnEmailResult() {
        Intent intent = new Intent();
        intent.putExtra("email", emailField.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks only that the field is non-empty; on failure errorMessage is set for the toast in
     * onClick.
     */
    private boolean validateEmail() {
        boolean result = true;

        if (!InputValidator.isFieldNotEmpty(emailField)) {
            errorMessage = getString(R.string.vdt_email_or_phone_number_no_input);
            result = false; //The email field is empty
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_not_arrive) {
            gotoGuide(GuideConstants.GUIDE_EMAIL_NOT_ARRIVE);

        } else if (id == R.id.send_btn) {
            // Invalid input shows a toast and skips the confirm dialog.
            if (validateEmail()) {
                showConfirmDialog();
            } else {
                ThisApplication.from(this).showToast(errorMessage);
            }

        }
    }


}

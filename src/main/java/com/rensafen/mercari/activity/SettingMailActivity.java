package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.di.module.NotificationModule;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.repository.ProfileRepository;
import com.rensafen.mercari.util.Strings;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

/**
 * Sets or changes the account's email address (and password), which the server confirms by mail.
 */
public class SettingMailActivity extends BaseActivity {

    @Inject ErrorHandler userApi;
    @Inject ProfileRepository mailRepository;

    private EditText emailInput;
    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private LoadingDialogFragment loadingDialog;
    private Subscription subscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingMailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent()
                .plus(new NotificationModule())
                .inject(this);
        setContentView(R.layout.activity_setting_mail);

        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        emailInput = (EditText) findViewById(R.id.email_input);
        currentPasswordInput = (EditText) findViewById(R.id.current_password_input);
        newPasswordInput = (EditText) findViewById(R.id.new_password_input);
        findViewById(R.id.save_button).setOnClickListener(v -> submit());
    }

    private void submit() {
        String email = emailInput.getText().toString().trim();
        if (Strings.isBlank(email)) {
            emailInput.setError(getString(R.string.vdt_email_no_input));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.vdt_email_not_valid));
            return;
        }
        String currentPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();

        loadingDialog.showLoading(this);
        subscription = mailRepository.updateIdentityWithEmail(email,
                Strings.isBlank(currentPassword) ? null : currentPassword,
                Strings.isBlank(newPassword) ? null : newPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdated, this::onError);
    }

    private void onUpdated(ApiResult result) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        ThisApplication.from(this).showToast(R.string.SettingMailActivity_sent);
        setResult(RESULT_OK);
        finish();
    }

    private void onError(Throwable e) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        userApi.handleThrowable(e, this);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}

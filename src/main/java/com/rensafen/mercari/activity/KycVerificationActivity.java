/*
 * Shows and submits the user's identity details for verification through a data-bound form. On
 * first creation it requests the saved identity (131) and fills the bound model, which also
 * decides whether the form is shown. After recreation it restores the model and the form
 * visibility from saved state instead. Submitting validates the fields, then sends the model's
 * parameters (132). A verified reply closes the screen, while any other reply shows an error
 * dialog. Display, close, save and result events are logged along the way.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.binding.KycVerificationBinding;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.fragment.BirthdayPickerDialogFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.KycVerificationModel;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.DateFormats;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;
import com.rensafen.mercari.validation.ProfileFormValidator;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class KycVerificationActivity extends BaseActivity implements
        View.OnClickListener,
        ApiCallback,
        BirthdayPickerDialogFragment.DateSetListener {
    /**
     * Keys shared by the save and restore steps. The picker tag lets the activity find an existing
     * birthday dialog after recreation.
     */
    private final String dataModelKey = "data_model";
    private final String statusAreaVisibleKey = "is_status_area_visible";
    private final String birthdayPickerTag = "tag_birthday_picker_dialog";

    private LoadingDialogFragment loadingDialog;

    private KycVerificationBinding binding;
    private KycVerificationModel verificationModel;

    public static Intent createIntent(final Context context) {
        return new Intent(context, KycVerificationActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is bound below, so the field values and the verified state shown in the layout
        // follow it.
        binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.activity_kyc_verification);
        loadingDialog = LoadingDialogFragment.newInstance();

        // Fetch and display logging happen only on first creation. After recreation the saved
        // model is reused without a new request.
        if (savedInstanceState == null) {
            verificationModel = new KycVerificationModel();
            loadingDialog.showLoading(this);
            ApiClient.get(131, null, this);
            Puree.send(LogEvent.newBuilder("id_verification", "id_verification_display")
                    .build());
        } else {
            verificationModel = (KycVerificationModel) savedInstanceState.getSerializable(dataModelKey);
            // The saved visibility is compared with VISIBLE, so GONE and INVISIBLE both restore a
            // hidden form.
            int vi = savedInstanceState.getInt(statusAreaVisibleKey);
            ViewUtils.setVisible(binding.formLayout, vi == View.VISIBLE);
        }

        binding.setKycVerificationModel(verificationModel);

        binding.firstNameEdit.setOnClickListener(this);
        binding.submitButton.setOnClickListener(this);
        binding.errorText.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the model held by the binding and the form's visibility for the restore branch in
        // onCreate.
        outState.putSerializable(dataModelKey, binding.getKycVerificationModel());
        outState.putInt(statusAreaVisibleKey, binding.formLayout.getVisibility());
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reattaches the listener to a picker dialog that survived recreation, so a date chosen
        // afterwards reaches this instance.
        BirthdayPickerDialogFragment birthdayPickerDialogFragment =
                (BirthdayPickerDialogFragment) getSupportFragmentManager().findFragmentByTag(birthdayPickerTag);
        if (birthdayPickerDialogFragment != null) {
            birthdayPickerDialogFragment.setListener(this);
        }
    }

    @Override
    protected void onHomeSelected() {
        // Both home and back log the same close event before leaving.
        Puree.send(LogEvent.newBuilder("id_verification", "id_verification_close")
                .build());
        super.onHomeSelected();
    }

    @Override
    public void onBackPressed() {
        Puree.send(LogEvent.newBuilder("id_verification", "id_verification_close")
                .build());
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.link_to_guide:
                gotoGuide("1267");
                break;
            case R.id.birthday_edittext:
                showBirthdayPicker();
                break;
            case R.id.submit_button:
                // Validates the six fields. A positive position is passed to showToast and nothing
                // is submitted. The save tap is logged either way.
                ValidationResult result = ProfileFormValidator.validateProfileForm(
                        binding.firstNameEdit,
                        binding.postalCodeEdit,
                        binding.cityEdit,
                        binding.birthdayEdit,
                        binding.addressEdit,
                        binding.phoneEdit
                );
                if (result.position > 0) {
                    ThisApplication.from(this).showToast(result.position);
                } else {
                    submitVerification();
                }
                Puree.send(LogEvent.newBuilder("id_verification", "id_verification_save_tap")
                        .build());
                break;
        }
    }

    /**
     * Shows at most one picker, found by tag, seeded with the current date of birth from the
     * model.
     */
    public void showBirthdayPicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(birthdayPickerTag);
        if (fragment == null) {
            BirthdayPickerDialogFragment rt = BirthdayPickerDialogFragment.newInstanceWithDate(verificationModel.dateOfBirth.getDate());
            rt.setListener(this);
            rt.show(fragmentManager, birthdayPickerTag);
        }
    }

    @Override
    public void onDateSelected(BirthdayPickerDialogFragment sender, int year, int month, int day) {
        // Only year, month and day are set, so the time of day comes from the moment of the call.
        Calendar selectedCalender = Calendar.getInstance();
        selectedCalender.set(year, month, day);
        java.util.Date selected = new java.util.Date(selectedCalender.getTimeInMillis());
        verificationModel.dateOfBirth.setDate(selected);
    }

    /**
     * The loading dialog stays up until the reply to request 132 arrives in onSuccess or
     * onFailure.
     */
    private void submitVerification() {
        loadingDialog.showLoading(this);
        ApiClient.get(132, verificationModel.getApiParams(), this);
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // Dismisses loading for every reply. A reply without a data object changes nothing else.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        final int statusCode = response.getStatusCode();
        final JSONObject body = response.getBody().optJSONObject("data");
        if (body == null) {
            return;
        }

        switch (statusCode) {
            // No identity hides the form. A result of verified or not_verified shows it and sets
            // the flag, and any other result hides it but still fills the fields below.
            case 131: {
                JSONObject identityJson = body.optJSONObject("identity");
                if (identityJson == null) {
                    // identity がない場合は入力フォームを表示しない
                    binding.formLayout.setVisibility(View.GONE);
                    return;
                }
                String result = JsonUtils.optString(identityJson, "result");
                if ("verified".equals(result) || "not_verified".equals(result)) {
                    //審査結果が返ってきているので表示をする
                    binding.formLayout.setVisibility(View.VISIBLE);
                    verificationModel.isVerified.set("verified".equals(result));
                } else {
                    binding.formLayout.setVisibility(View.GONE);
                }

                // An unparsable or missing birthday leaves the model's date unchanged.
                Date parsed = DateFormats.parseYmd(JsonUtils.optString(identityJson, "birthday"));
                if (parsed != null) {
                    verificationModel.dateOfBirth.setDate(parsed);
                }

                verificationModel.firstName.set(JsonUtils.optString(identityJson, "first_name"));
                verificationModel.familyName.set(JsonUtils.optString(identityJson, "family_name"));

                String postCode1 = JsonUtils.optString(identityJson, "zip_code1");
                String postCode2 = JsonUtils.optString(identityJson, "zip_code2");

                // Joins the two parts with a space. For example, "AB1" and "2CD" give "AB1 2CD",
                // only "AB1" gives "AB1 ", and neither gives "", which leaves the model unchanged.
                String postCode = (postCode1 != null ? postCode1 + " " : "") +
                        (postCode2 != null ? postCode2 : "");

                if (!Strings.isBlank(postCode)) {
                    verificationModel.postCode.set(postCode);
                }
                verificationModel.city.set(JsonUtils.optString(identityJson, "city"));
                verificationModel.streetName.set(JsonUtils.optString(identityJson, "address1"));
                verificationModel.buildingName.set(JsonUtils.optString(identityJson, "address2"));
            }
            break;
            case 132: {
                // Only "verified" shows the success toast and closes. Any other result shows the
                // error dialog and clears the verified flag, and the result is logged in both
                // cases.
                String result = JsonUtils.optString(body, "verify_status");
                if ("verified".equals(result)) {
                    ThisApplication.from(this).showToast(R.string.KycVerificationActivity_success_message);
                    finish();
                } else {
                    new android.support.v7.app.AlertDialog.Builder(KycVerificationActivity.this)
                            .setMessage(R.string.KycVerificationActivity_error_message)
                            .setTitle(R.string.error_title)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                    verificationModel.isVerified.set(false);
                }

                JSONObject data = new JSONObject();
                JsonUtils.putOpt(data, "result", result);
                Puree.send(LogEvent.newBuilder("id_verification", "id_verification_save_result")
                        .setProp(data.toString())
                        .build());
            }
            break;
        }
    }

    @Override
    public void onFailure(final ApiFailure failure) {
        // Loading is dismissed for every failure, but only a failed submission logs its error
        // names.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        final int statusCode = failure.getStatusCode();
        if (statusCode == 132) {
            JSONObject data = new JSONObject();
            JsonUtils.putOpt(data, "id_verification_err", TrackingUtil.joinNames(failure.getErrors()));
            Puree.send(LogEvent.newBuilder("id_verification", "id_verification_save_server_err")
                    .setProp(data.toString())
                    .build());
        }
    }
}

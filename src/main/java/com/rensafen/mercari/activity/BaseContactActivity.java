/*
 * Base screen for contact forms: subclasses supply extra views, the message body, extra request
 * fields and their own validity check, while this class validates, submits and reports the result.
 * Tapping the send button validates the form, shows a loading dialog and disables the button. A
 * logged-in user's name and email are first fetched with request 9, while a guest's are read from
 * the membership form; then request 14 posts the contact. The API callbacks, keyed by the ids 9
 * and 14, chain the profile result into the contact request and end with a completion dialog or,
 * on failure, re-enable sending. userName and userEmail carry the sender between these steps.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.ContactCompleteDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.sizefilter.FormValidator;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public abstract class BaseContactActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Created non-cancelable in onCreate and shown by submit; it is dismissed only when request 14
     * succeeds or either request fails, so it stays up across the whole profile-then-contact
     * chain.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * The three inputs are only assigned by showMembershipForm, so they stay null for a user who
     * was logged in when the layout was set; code that reads them checks isLoggedIn first.
     */
    private EditText nameInput;

    private EditText emailInput;

    private EditText emailConfirmInput;

    private Button sendButton;

    /**
     * Protected so subclasses can validate with the same instance; onClick reads its error
     * resource id after a failed check.
     */
    protected FormValidator contactForm;

    /**
     * Sender details, taken either from the form inputs or from the profile response, then read by
     * buildContactRequest.
     */
    private String userName;

    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        contactForm = new FormValidator();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Hooking setContentView means subclasses need no extra call: their setupViews runs first,
        // then the send button is bound, and guests get the membership form, which throws
        // IllegalStateException if the layout lacks it.
        super.setContentView(layoutResID);

        setupViews();
        initSendButton();

        if (!getThisApplication().getAuth().isLoggedIn()) {
            showMembershipForm();
        }
    }

    private void initSendButton() {
        // A layout without send_button gets no listener, so onClick never sees that id and nothing
        // is submitted.
        sendButton = (Button) findViewById(R.id.send_button);
        if (sendButton != null) {
            sendButton.setEnabled(true);
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * Extra views initialization.
     * This will be called before sendButton and membership form initialization.
     */
    protected abstract void setupViews();

    /**
     * Called last in buildContactRequest, after body, name, email and iv_cert are set, so
     * subclasses add their fields to the same object.
     */
    protected abstract void addExtraParams(JSONObject params);

    public void bindSpinner(Spinner spinner, String[] contents) {
        ArrayAdapter<String> adapter
                = new ArrayAdapter<>(this, R.layout.spinner, contents);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        spinner.setAdapter(adapter);
    }

    public void showMembershipForm() {
        View membershipContent = findView(R.id.content_user_info_form);
        nameInput = findView(R.id.name);
        emailInput = findView(R.id.email);
        emailConfirmInput = findView(R.id.email_confirm);

        if (membershipContent == null || nameInput == null
                || emailInput == null || emailConfirmInput == null) {
            throw new IllegalStateException("There is no membership form." +
                    "Please include the contact_user_info.xml.");
        }

        membershipContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.send_button) {
            if (validateForm()) {
                submit();
            } else {
                getThisApplication().showToast(contactForm.getErrorResId());
            }
        }
    }

    /**
     * Check error before input data is submitted.
     * This validation doesn't need to consider nameInput and emailInput validation.
     *
     * @return true if data is valid.
     */
    protected abstract boolean canSubmit();

    private void submit() {
        loadingDialog.showLoading(this);
        // Disabled so a second tap cannot start another send while requests are in flight;
        // onFailure re-enables it, and after success it stays disabled.
        sendButton.setEnabled(false);

        // Logged-in users take two requests, profile then contact; guests go straight to the
        // contact request with the typed name and email.
        if (getThisApplication().getAuth().isLoggedIn()) {
            requestProfile();
        } else {
            userName = nameInput.getText().toString();
            userEmail = emailInput.getText().toString();

            requestContact();
        }
    }

    private void requestProfile() {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "_user_format", "profile");

        // 9: profile request
        ApiClient.get(9, params, this);
    }

    private void requestContact() {
        JSONObject params = buildContactRequest();
        // 14: contact request
        ApiClient.post(14, params, this);
    }

    private JSONObject buildContactRequest() {
        JSONObject params = new JSONObject();

        JsonUtils.putOpt(params, "body", getMessageBody());
        JsonUtils.putOpt(params, "name", userName);
        JsonUtils.putOpt(params, "email", userEmail);

        String token = TokenPrefs.getToken(this);
        // When Strings.isBlank reports the stored token blank, an empty string is sent as iv_cert
        // instead.
        token = Strings.isBlank(token) ? "" : token;
        JsonUtils.putOpt(params, "iv_cert", token);

        addExtraParams(params);

        return params;
    }

    /**
     * @return About message body.
     */
    protected abstract String getMessageBody();

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // The value from getStatusCode is matched against the ids 9 and 14 that requestProfile and
        // requestContact send with; any other value is ignored.
        int apiId = response.getStatusCode();

        switch (apiId) {
            case 9:
                // The profile's name and email replace any earlier values before the contact
                // request is built; the loading dialog stays up because the chain continues.
                JSONObject data = response.getBody().optJSONObject("data");
                userName = JsonUtils.optString(data, "name");
                userEmail = JsonUtils.optString(data, "email");

                requestContact();
                break;

            case 14:
                loadingDialog.dismissLoading(getSupportFragmentManager());
                // The optional button_name extra of the launching intent is handed to the
                // completion dialog, which is shown only if the activity is resumed.
                String buttonName = getIntent().getStringExtra("button_name");
                ContactCompleteDialogFragment.newInstance(getCompleteMessageRes(), getCompleteDetailRes(),
                        getButtonTextRes(), buttonName)
                        .showIfResumed(this, getSupportFragmentManager(), "complete");
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        int apiId = failure.getStatusCode();

        // Either request failing ends the chain: the dialog goes away and the button is
        // re-enabled, so the user can retry from the start.
        if (apiId == 9 || apiId == 14) {
            loadingDialog.dismissLoading(getSupportFragmentManager());
            sendButton.setEnabled(true);
        }
    }

    /**
     * Logged-in users skip the name and email check, whose inputs would be null for them;
     * canSubmit has the final say but is reached only when the first part passes, because &&
     * short-circuits.
     */
    private boolean validateForm() {
        return (getThisApplication().getAuth().isLoggedIn() ||
                contactForm.validateNameAndEmail(nameInput.getText().toString(),
                        emailInput.getText().toString(), emailConfirmInput.getText().toString()))
                && canSubmit();
    }

    /**
     * Completion dialog texts; subclasses may override these defaults.
     */
    @StringRes
    protected int getCompleteMessageRes() {
        return R.string.contact_complete_message;
    }

    @StringRes
    protected int getCompleteDetailRes() {
        return R.string.contact_complete_detail;
    }

    @StringRes
    protected int getButtonTextRes() {
        return R.string.store_button;
    }
}

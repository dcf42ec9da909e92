/*
 * Shows an address form for creating or editing a UK delivery destination, validates it locally
 * and posts it to the API, returning the server's destination list to the caller. createIntent
 * packs the optional Destination and its id into the launch Intent; onCreate reads them, and
 * isNewDestination later decides between create and edit by checking whether that id is blank.
 * Form text survives recreation through onSaveInstanceState and onRestoreInstanceState, which key
 * each TextInputLayout's EditText by its String tag. Clicks lead to submitAddress, and the outcome
 * arrives through the ApiCallback methods, which also send tracking events.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.binding.DestinationFormBaseBinding;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.validation.AddressFormValidator;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import uk.mercariapp.mercari.R;

public class UKDestinationRegisterActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Data-binding handle for the form layout; set in onCreate before any other method touches a
     * view.
     */
    private DestinationFormBaseBinding binding;
    private LoadingDialogFragment loadingDialog;
    /**
     * Id of the destination being edited, or null when creating; sent as "id" in the post so the
     * server can tell an edit from a new entry.
     */
    private String destinationId;
    /**
     * Source label from the "from" extra, mapped for every tracking event and compared to
     * "from_return_request" in initViews.
     */
    private String referrer;

    /**
     * The destination and its id are added only when destination is non-null, so a null
     * destination makes isNewDestination true in the started activity.
     */
    public static Intent createIntent(Context context, Destination destination, String from, boolean isFromEmptyDestination) {
        Intent intent = new Intent(context, UKDestinationRegisterActivity.class);
        if (destination != null) {
            intent.putExtra("destination", destination);
            intent.putExtra("id", destination.id);
        }
        intent.putExtra("from", from);
        intent.putExtra("is_destination_empty", isFromEmptyDestination);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_destination_register);

        loadingDialog = LoadingDialogFragment.newInstance();

        Intent intent = getIntent();
        destinationId = intent.getStringExtra("id");
        referrer = intent.getStringExtra("from");

        // initViews runs before the form is filled because it sets the click listener and the
        // title, which depend on the launch extras rather than on the saved state.
        this.initViews();

        // On a fresh start the fields are filled from the Destination extra, which may be null;
        // after recreation this is skipped and onRestoreInstanceState supplies the typed values
        // instead.
        if (savedInstanceState == null) {
            final Destination destination = (Destination) intent.getSerializableExtra("destination");
            this.binding.setDestination(destination);
            this.fillZipCode(destination);
        }
    }

    private void initViews() {
        binding.saveButton.setOnClickListener(this);
        if (this.isNewDestination()) {
            setTitle(R.string.title_setting_destination_first);
            // The error banner appears only for a new destination opened from a return request
            // while the user has no saved destination.
            if (getIntent().getBooleanExtra("is_destination_empty", false) && "from_return_request".equals(this.referrer)) {
                binding.errorText.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle(R.string.title_setting_destination);
        }
    }

    /**
     * Joins the two stored postal-code parts with no separator and skips blank parts, e.g. "AB1"
     * and "2CD" give "AB12CD", while a blank second part gives "AB1". submitAddress splits the
     * text again when posting.
     */
    private void fillZipCode(Destination destination) {
        if (destination != null) {
            String zipCode1 = destination.zip_code1;
            String zipCode2 = destination.zip_code2;
            String zipCode = "";
            if (!Strings.isBlank(zipCode1)) {
                zipCode += zipCode1;
            }
            if (!Strings.isBlank(zipCode2)) {
                zipCode += zipCode2;
            }
            binding.zipCodeEdit.setText(zipCode);
        }
    }

    // --------------------------------------------------------------------------
    // Instance State Management
    // --------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The id is saved first so an edit started before recreation still posts its id
        // afterwards.
        outState.putString("id", this.destinationId);
        // Observable.range with no scheduler emits synchronously, so every field is written into
        // outState before this method returns. Only non-blank fields are stored, under each
        // EditText's tag, so each tag must be a distinct String or the cast in saveField fails and
        // values overwrite each other.
        Observable.range(0, this.binding.formLayout.getChildCount())
                .map(i -> this.getChildEditText(i))
                .filter(UKDestinationRegisterActivity::hasText)
                .subscribe(currentEdit -> saveField(outState, currentEdit));
    }

    /**
     * Returns null for children that are not TextInputLayouts; hasText filters those out.
     */
    private EditText getChildEditText(Integer i) {
        View child = this.binding.formLayout.getChildAt(i);
        if (child instanceof TextInputLayout) {
            return ((TextInputLayout) child).getEditText();
        } else {
            return null;
        }
    }

    private static Boolean hasText(EditText et) {
        return et != null && !Strings.isBlank(et.getText().toString());
    }

    private static void saveField(final Bundle outState, final EditText currentEdit) {
        outState.putString((String) currentEdit.getTag(), currentEdit.getText().toString());
    }

    /**
     * The id key is missing when nothing was saved for it, so the field set in onCreate is kept.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("id")) {
            this.destinationId = savedInstanceState.getString("id");
        }

        // observeOn(mainThread) posts each setText to the main looper, so the fields are filled
        // after this method returns rather than during it.
        Observable.range(0, this.binding.formLayout.getChildCount())
                .map(i -> this.getChildEditTextForRestore(i))
                .filter(UKDestinationRegisterActivity::isPresent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(currentEdit -> restoreField(savedInstanceState, currentEdit));
    }

    private EditText getChildEditTextForRestore(Integer i) {
        View child = this.binding.formLayout.getChildAt(i);
        if (child instanceof TextInputLayout) {
            return ((TextInputLayout) child).getEditText();
        } else {
            return null;
        }
    }

    private static Boolean isPresent(EditText editText) {
        return editText != null;
    }

    /**
     * Blank or missing saved values leave the field as it is, matching the save side, which never
     * stores blank text.
     */
    private static void restoreField(final Bundle savedInstanceState, final EditText currentEdit) {
        String savedText = savedInstanceState.getString((String) currentEdit.getTag());
        if (!Strings.isBlank(savedText)) {
            currentEdit.setText(savedText);
        }

    }

    // --------------------------------------------------------------------------
    // Activity Cycle
    // --------------------------------------------------------------------------

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 and RESULT_OK is passed straight to this activity's caller,
        // which then closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // --------------------------------------------------------------------------
    // onClick
    // --------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {
        // Only the nextpage_button id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.nextpage_button:
                JSONObject data = new JSONObject();
                JsonUtils.putOpt(data, "on", TrackingUtil.mapSourceName(this.referrer));
                JsonUtils.putOpt(data, "is_new", TrackingUtil.toFlag(isNewDestination()));
                // The tap is logged before validation, so it is recorded whether or not the form
                // passes.
                Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_tap")
                        .setProp(data.toString())
                        .build());
                ValidationResult option = AddressFormValidator.validateAddressForm(binding.firstNameEdit, binding.lastNameEdit, binding.address1Edit,
                        binding.cityEdit, binding.zipCodeEdit);
                // A positive position means validation failed; that value goes to showToast and
                // option.title becomes the "err" tracking field, and no request is sent.
                if (option.position > 0) {
                    ThisApplication.from(this).showToast(option.position);
                    JSONObject errData = new JSONObject();
                    JsonUtils.putOpt(errData, "on", TrackingUtil.mapSourceName(this.referrer));
                    JsonUtils.putOpt(errData, "is_new", TrackingUtil.toFlag(isNewDestination()));
                    JsonUtils.putOpt(errData, "err", option.title);
                    Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_client_err")
                            .setProp(errData.toString())
                            .build());
                } else {
                    submitAddress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog is shown first and dismissed in onSuccess or onFailure when the status
     * code is 95.
     */
    private void submitAddress() {
        loadingDialog.showLoading(this);
        JSONObject postData = new JSONObject();
        String lastName = Strings.getViewText(binding.lastNameEdit);
        String firstName = Strings.getViewText(binding.firstNameEdit);
        String city = Strings.getViewText(binding.cityEdit);
        String address1 = Strings.getViewText(binding.address1Edit);
        String address2 = Strings.getViewText(binding.address2Edit);
        String zipCode = Strings.getViewText(binding.zipCodeEdit);

        JsonUtils.putOpt(postData, "family_name", lastName);
        JsonUtils.putOpt(postData, "first_name", firstName);
        JsonUtils.putOpt(postData, "city", city);
        JsonUtils.putOpt(postData, "address1", address1);
        // address2 is sent only when filled in, so a blank second line leaves the key out of the
        // post entirely.
        if (!Strings.isBlank(address2)) {
            JsonUtils.putOpt(postData, "address2", address2);
        }

        // The single postal-code field is split back into the two server fields; indexes 0 and 1
        // are read, so splitPostalCode must return at least two elements even for empty input.
        String[] splitZipCode = PriceFormatter.create().splitPostalCode(zipCode);
        JsonUtils.putOpt(postData, "zip_code1", splitZipCode[0]);
        JsonUtils.putOpt(postData, "zip_code2", splitZipCode[1]);

        // The region field is always the fixed value "uk" because this form has no region input.
        JsonUtils.putOpt(postData, "prefecture", "uk");

        // Including the id only when one exists lets one endpoint serve both the create and the
        // edit case.
        if (!Strings.isBlank(this.destinationId)) {
            JsonUtils.putOpt(postData, "id", this.destinationId);
        }
        ApiClient.post(95, postData, this);
    }

    // --------------------------------------------------------------------------
    // ApiCallback
    // --------------------------------------------------------------------------

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // The status code matches the request code passed to ApiClient.post in submitAddress, so
        // responses to other requests are ignored here.
        if (response.getStatusCode() == 95) {
            this.loadingDialog.dismissLoading(getSupportFragmentManager());

            JSONArray destinationArray = response.getBody().optJSONArray("data");
            // When the body has no "data" array the loading dialog closes but the activity stays
            // open with no result set.
            if (destinationArray != null) {
                Intent result = new Intent();
                result.putExtra("destination_array", destinationArray.toString());
                // The caller's transaction_evidence_id extra is forwarded unchanged, or null if
                // the caller gave none.
                result.putExtra("transaction_evidence_id", getIntent().getStringExtra("transaction_evidence_id"));
                setResult(RESULT_OK, result);

                ThisApplication.from(this).showToast(R.string.destination_toast);
                // finish() only schedules the close, so the completion event below is still sent.
                finish();
                JSONObject data = new JSONObject();
                JsonUtils.putOpt(data, "on", TrackingUtil.mapSourceName(this.referrer));
                JsonUtils.putOpt(data, "is_new", TrackingUtil.toFlag(isNewDestination()));
                Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_complete")
                        .setProp(data.toString())
                        .build());
            }
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // On a failed save the dialog is dismissed and the server error names are logged; the form
        // stays open for another try and no message is shown from here.
        if (failure.getStatusCode() == 95) {
            this.loadingDialog.dismissLoading(getSupportFragmentManager());
            JSONObject data = new JSONObject();
            JsonUtils.putOpt(data, "on", TrackingUtil.mapSourceName(this.referrer));
            JsonUtils.putOpt(data, "is_new", TrackingUtil.toFlag(isNewDestination()));
            JsonUtils.putOpt(data, "err", TrackingUtil.joinNames(failure.getErrors()));
            Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_server_err")
                    .setProp(data.toString())
                    .build());
        }
    }

    /**
     * Reads the launch Intent rather than destinationId, so the answer stays fixed for the life of
     * the activity even when an id is restored from saved state.
     */
    public boolean isNewDestination() {
        return Strings.isBlank(getIntent().getStringExtra("id"));
    }
}

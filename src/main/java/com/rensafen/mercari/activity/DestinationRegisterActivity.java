/*
 * Shows a form for creating or editing a shipping address, builds its rows from a raw JSON
 * resource, pre-fills them from intent extras, validates them and submits them through chained API
 * requests. Every row is found again by its view tag, the JSON "key", so that tag is the shared
 * contract between form building, filling, state saving, validation, submission and the API
 * callbacks. The next-page button validates the form and then sends request 102. A 102 reply with
 * status ok or modified sends request 95 with the server's modified address, and a successful 95
 * hands the destination array back to the caller. When ThresholdConfig reports a legacy device,
 * typing five or more zip characters sends lookup request 63, whose reply fills the prefecture,
 * city and address1 rows.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.ModalDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.helper.TextInputValidator;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.ui.ShippingAreaAdapters;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.KanaConverter;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import uk.mercariapp.mercari.R;

/**
 * Acts as its own click listener and API callback, so every request it starts is answered in
 * onSuccess or onFailure, which switch on the same numbers that were passed to ApiClient (95, 102,
 * 63).
 */
public class DestinationRegisterActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Holds every generated row; all later lookups by tag search inside it, so it must be set by
     * buildAddressForm before any other method reads it.
     */
    private LinearLayout mLLContainerForHolder;

    private TextInputValidator mValidator;
    private LoadingDialogFragment mLoadingFragment;

    /**
     * Blank means a new address; when not blank it is sent as "id" with the submission. It is also
     * saved and restored with instance state.
     */
    private String mIdEditing;
    /**
     * Source-screen key read from the "from" extra; it picks the info message, goes into each
     * tracking payload as "on", and with "from_credit_card" marks the resubmitted address "for"
     * billing.
     */
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_register);

        mValidator = TextInputValidator.create();
        mLoadingFragment = LoadingDialogFragment.newInstance();

        Intent intent = getIntent();
        // creating or updating shipping address
        mIdEditing = intent.getStringExtra("id");
        mFrom = intent.getStringExtra("from");

        // Order matters: the two following calls look rows up by tag, so the rows must exist
        // first. The zip watcher is attached after filling, so a pre-filled zip code does not
        // start a lookup.
        buildAddressForm();
        fillFromIntent(intent);
        setupZipWatcher();

    }

    /**
     * Builds the address form fields from the destination_register raw resource.
     */
    public void buildAddressForm() {
        // The title and button label depend on two tests, new versus edit and purchase versus
        // settings, which gives four label variants.
        Button nextPageButton = (Button) findViewById(R.id.nextpage_button);
        nextPageButton.setOnClickListener(this);
        if (isNewAddress()) {
            setTitle(R.string.title_setting_destination_first);

            Intent intent = getIntent();
            // The info message appears only when the caller reports no existing destination and
            // "from" is "from_return_request".
            boolean isDestinationEmpty = intent.getBooleanExtra("is_destination_empty", false);
            if (isDestinationEmpty && "from_return_request".equals(mFrom)) {
                showInfoMessage(R.string.DestinationRegisterActivity_input);
            }
            if (isFromPurchase()) {
                nextPageButton.setText(R.string.DestinationRegisterActivity_btn_label_add_form_purchase);
            } else {
                nextPageButton.setText(R.string.DestinationRegisterActivity_btn_label_add_form_setting);
            }
        } else {
            setTitle(R.string.title_setting_destination);
            if (isFromPurchase()) {
                nextPageButton.setText(R.string.DestinationRegisterActivity_btn_label_edit_form_purchase);
            } else {
                nextPageButton.setText(R.string.DestinationRegisterActivity_btn_label_edit_form_setting);
            }
        }

        mLLContainerForHolder = (LinearLayout) findViewById(R.id.address_layout);

        // Each array element describes one row: "name" is resolved to display text through
        // Strings.getStringByName, and "key" becomes the row's tag. Rows are added in array order,
        // which is also the order validateForm checks them.
        JSONArray ja = (JSONArray) JsonUtils.readJsonArrayResource(R.raw.destination_register);
        JSONObject jo;
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            try {
                jo = ja.getJSONObject(i);
                String title = Strings.getStringByName(JsonUtils.optString(jo, "name"));
                String key = JsonUtils.optString(jo, "key");
                // "text_header" gives a plain header, "prefecture" gives the spinner, and any
                // other key gives a text field tagged with that key.
                if ("text_header".equals(key)) {
                    addHeader(mLLContainerForHolder, title);
                } else if ("prefecture".equals(key)) {
                    addPrefectureSpinner(mLLContainerForHolder, title, key);
                } else {
                    addTextField(mLLContainerForHolder, title, key);
                }

            } catch (JSONException e) {
                // A malformed element is skipped and the remaining rows are still built.
                e.printStackTrace();
            }
        }
    }

    private void showInfoMessage(int resId) {
        TextView infoView = (TextView) findViewById(com.facebook.R.id.info);
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(resId);
    }

    private void addHeader(ViewGroup parent, String title) {
        // Inflating with a null root means the layout parameters declared on the inflated root are
        // not applied; addView then gives the row the container's default parameters.
        LinearLayout addBaseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.inc_address_text_header, null);
        TextView tv = (TextView) addBaseLayout.findViewById(R.id.address_text_header);
        tv.setText(title);
        parent.addView(addBaseLayout);
    }

    private void addTextField(ViewGroup parent, String title, String key) {
        // On legacy or low-end devices, the name and address rows use inc_address_et_layout; every
        // other key, and every key on other devices, uses inc_address_layout.
        boolean lowEndDevice = ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice();
        final int layout;
        if (lowEndDevice && ("first_name".equals(key) || "family_name".equals(key) || "address1".equals(key) || "address2".equals(key))) {
            layout = R.layout.inc_address_et_layout;
        } else {
            layout = R.layout.inc_address_layout;
        }

        // Both layouts are cast to TextInputLayout, so each must have one as its root; its inner
        // EditText carries the key tag used by every later lookup.
        TextInputLayout addBaseLayout = (TextInputLayout) getLayoutInflater().inflate(layout, null);

        addBaseLayout.setHint(title);

        EditText data = addBaseLayout.getEditText();
        data.setTag(key);
        // Telephone gets a phone keypad and zip_code1 gets a numeric keypad; all other fields keep
        // the input type set in the layout.
        if ("telephone".equals(key)) {
            data.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("zip_code1".equals(key)) {
            data.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The city row gets a small progress bar only on legacy or low-end devices. It is tagged
        // "city_loading" so showLoading can find it, starts hidden, and sits right-aligned and
        // centred with a 10dp margin.
        if ("city".equals(key) && (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice())) {
            ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            progressBar.setTag("city_loading");
            progressBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.rightMargin = DisplayUtils.dpToPx(10.0f);
            progressBar.setLayoutParams(lp);

            addBaseLayout.addView(progressBar);
        }

        parent.addView(addBaseLayout);
    }

    private void addPrefectureSpinner(ViewGroup parent, String title, String key) {
        // The spinner carries the "prefecture" tag; validateForm treats its position 0 as no
        // selection.
        RelativeLayout addBaseLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.inc_address_spinner, null);

        Spinner prefecture = (Spinner) addBaseLayout.findViewById(R.id.address_data_spinner);
        prefecture.setAdapter(ShippingAreaAdapters.createShippingAreaAdapter(this));
        prefecture.setTag(key);

        parent.addView(addBaseLayout);
    }

    /**
     * Copies extras of the same names into the matching rows; rows absent from the JSON layout are
     * skipped.
     */
    private void fillFromIntent(Intent intent) {
        fillField("first_name", intent);
        fillField("first_name_kana", intent);
        fillField("family_name", intent);
        fillField("family_name_kana", intent);

        fillField("city", intent);
        fillField("telephone", intent);
        fillField("address1", intent);
        fillField("address2", intent);

        // The two zip halves are joined into the single zip_code1 field, for example "123" and
        // "4567" give "1234567"; a blank half contributes "".
        String zipCode1 = intent.getStringExtra("zip_code1");
        String zipCode2 = intent.getStringExtra("zip_code2");
        String zipCodeHead = Strings.isBlank(zipCode1) ? "" : zipCode1;
        String zipCode = zipCodeHead + (Strings.isBlank(zipCode2) ? "" : zipCode2);
        setFieldText("zip_code1", zipCode);

        String prefecture = intent.getStringExtra("prefecture");
        // A missing or unknown prefecture name maps to position 0, the placeholder entry.
        int spinnerIndex = prefectureIndex(prefecture);
        if (spinnerIndex >= 0) {
            Spinner spinnerTag = Spinner.class.cast(mLLContainerForHolder.findViewWithTag("prefecture"));
            spinnerTag.setSelection(spinnerIndex);
        }
    }

    private void fillField(String key, Intent intent) {
        String value = intent.getStringExtra(key);
        setFieldText(key, value);
    }

    private void setFieldText(String key, String value) {
        // A blank value returns early, so a blank extra never clears a field.
        if (Strings.isBlank(value)) return;

        // findViewWithTag returns null when no row has this tag, and the null check then skips the
        // row.
        EditText text = EditText.class.cast(mLLContainerForHolder.findViewWithTag(key));
        if (text != null) {
            text.setText(value);
        }
    }

    /**
     * The returned array always has the input's length. An element that is not an object or lacks
     * the key stays null, which keeps positions aligned with the master array for prefectureIndex.
     */
    private String[] extractStrings(JSONArray stringJsonArray, String key) {
        int length = stringJsonArray.length();
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            try {
                JSONObject object = stringJsonArray.getJSONObject(i);
                array[i] = object.getString(key);
            } catch (JSONException e) {
                // do nothing
            }
        }
        return array;
    }

    /**
     * Restores the spinner position, the editing id and the text of each text row from the bundle
     * written by onSaveInstanceState, looking values up by each field's tag.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("position")) {
            Spinner spinnerTag = Spinner.class.cast(mLLContainerForHolder.findViewWithTag("prefecture"));
            spinnerTag.setSelection(savedInstanceState.getInt("position"));
        }
        // A saved id replaces the one read from the intent in onCreate.
        if (savedInstanceState.containsKey("id")) {
            mIdEditing = savedInstanceState.getString("id");
        }

        // No scheduler is given, so the range runs synchronously on this thread. Headers and the
        // spinner row map to null and are filtered out, leaving only direct TextInputLayout
        // children.
        Observable.range(0, mLLContainerForHolder.getChildCount())
                .map(new Func1<Integer, EditText>() {
                    @Override
                    public EditText call(Integer childIndex) {
                        View child = mLLContainerForHolder.getChildAt(childIndex);
                        if (child instanceof TextInputLayout) {
                            return ((TextInputLayout) child).getEditText();
                        } else {
                            return null;
                        }
                    }
                })
                .filter(new Func1<EditText, Boolean>() {
                    @Override
                    public Boolean call(EditText editText) {
                        return editText != null;
                    }
                })
                .subscribe(new Action1<EditText>() {
                    @Override
                    public void call(EditText editText) {
                        // A missing or blank saved value keeps whatever text the field already
                        // has, for example text put there by fillFromIntent.
                        String text = savedInstanceState.getString((String) editText.getTag());
                        if (!Strings.isBlank(text)) {
                            editText.setText(text);
                        }
                    }
                });
    }

    /**
     * Writes the spinner position under "position", the id under "id", and each non-blank text
     * field under its own tag.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Spinner spinnerTag = Spinner.class.cast(mLLContainerForHolder.findViewWithTag("prefecture"));
        outState.putInt("position", spinnerTag.getSelectedItemPosition());
        outState.putString("id", mIdEditing);

        Observable.range(0, mLLContainerForHolder.getChildCount())
                .map(new Func1<Integer, EditText>() {
                    @Override
                    public EditText call(Integer childIndex) {
                        View child = mLLContainerForHolder.getChildAt(childIndex);
                        if (child instanceof TextInputLayout) {
                            return ((TextInputLayout) child).getEditText();
                        } else {
                            return null;
                        }
                    }
                })
                .filter(new Func1<EditText, Boolean>() {
                    @Override
                    public Boolean call(EditText editText) {
                        // Blank fields are left out, which matches the restore path skipping blank
                        // values.
                        return editText != null && !Strings.isBlank(editText.getText().toString());
                    }
                })
                .subscribe(new Action1<EditText>() {
                    @Override
                    public void call(EditText editText) {
                        outState.putString((String) editText.getTag(), editText.getText().toString());
                    }
                });
    }

    /**
     * Maps a prefecture name to a spinner position by its index among the names in the
     * ShippingFromAreas master array. For names [A, B, C], "B" gives 1 + 1 = 2, and an unknown or
     * null name gives -1 + 1 = 0. The mapping holds as long as the spinner adapter lists the same
     * areas in the same order after its first entry.
     */
    private int prefectureIndex(String prefecture) {
        JSONArray areas = MasterCache.getMasterArray("ShippingFromAreas");
        String areaArray[] = extractStrings(areas, "name");
        // spinner position 0 means "no prefecture selected", so areas start at 1
        return Arrays.asList(areaArray).indexOf(prefecture) + 1;
    }

    private void setupZipWatcher() {
        final boolean legacyDevice = ThresholdConfig.isLegacyDevice();
        ThresholdConfig.isLowEndDevice();
        // The JSON layout must contain a zip_code1 row; otherwise adding the listener throws.
        final EditText zipCode1 = (EditText) mLLContainerForHolder.findViewWithTag("zip_code1");
        final int horizontalSpace = (int) getResources().getDimension(R.dimen.edittext_padding);
        zipCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit the padding is reset to edittext_padding on the left and zero
                // on the other three sides.
                zipCode1.setPadding(horizontalSpace, 0, 0, 0);

                int length = s.length();
                // A lookup is sent on every edit that leaves five or more characters, so typing
                // seven digits sends requests at lengths 5, 6 and 7. The check only runs when
                // ThresholdConfig reports a legacy device.
                if (legacyDevice && length >= 5) {
                    lookupZip(s.toString());
                }
            }
        });
    }

    /**
     * Shows the city progress bar, splits the entered code into two halves, and sends them as
     * request 63; the reply is handled in the 63 branches of onSuccess and onFailure.
     */
    private void lookupZip(String zipCode) {
        showLoading(true);
        PriceFormatter priceFormatter = PriceFormatter.create();
        // splitPostalCode's result is read at indexes 0 and 1, so it must return at least two
        // elements.
        String[] ziptmp = priceFormatter.splitPostalCode(zipCode);
        String zipCode1 = ziptmp[0];
        String zipCode2 = ziptmp[1];

        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "zip_code1", zipCode1);
        JsonUtils.putOpt(params, "zip_code2", zipCode2);

        ApiClient.request(63, params, this);
    }

    /**
     * Walks the rows in layout order and returns a ValidationResult. A position above zero means
     * failure: position holds the message string resource, and title holds the key reported to
     * tracking. Android resource ids are positive, so the above-zero test separates error from
     * success.
     */
    private ValidationResult validateForm() {
        ValidationResult error = new ValidationResult();
        int childCount = mLLContainerForHolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Text rows are found by address_data and the prefecture row by address_data_spinner.
            // Header rows have neither, so child stays null and the row is skipped.
            View child = mLLContainerForHolder.getChildAt(i).findViewById(R.id.address_data);
            if (child == null) {
                child = mLLContainerForHolder.getChildAt(i).findViewById(R.id.address_data_spinner);
                if (child != null) {
                    Spinner spinner = (Spinner) child;
                    // A prefecture error is not returned at this point. The next text row returns
                    // it once that row's checks finish, unless those checks replace it first;
                    // otherwise it comes back at the end of the loop.
                    if (spinner.getSelectedItemPosition() == 0) {
                        child.requestFocus();
                        error.position = R.string.vdt_destination_without_prefecture;
                        error.title = "prefecture";
                    }
                }
            }

            if (child instanceof EditText) {
                EditText et = (EditText) child;
                String tag = (String) child.getTag();
                // Only the tags listed below set an error when the validator rejects them. Any
                // other tag, such as address2, sets nothing here, so a rejection alone does not
                // stop the form.
                if (!mValidator.isValid(et)) {
                    child.requestFocus();
                    if ("family_name".equals(tag)) {
                        error.position = R.string.vdt_familyname_no_input;
                        error.title = "family_name";
                    } else if ("first_name".equals(tag)) {
                        error.position = R.string.vdt_firstname_no_input;
                        error.title = "first_name";
                    } else if ("family_name_kana".equals(tag)) {
                        error.position = R.string.vdt_familyname_kana_not_kana;
                        error.title = "family_name_kana";
                    } else if ("first_name_kana".equals(tag)) {
                        error.position = R.string.vdt_firstname_kana_not_kana;
                        error.title = "first_name_kana";
                    } else if ("city".equals(tag)) {
                        error.position = R.string.vdt_city_no_input;
                        error.title = "city";
                    } else if ("address1".equals(tag)) {
                        error.position = R.string.vdt_address_no_input;
                        error.title = "address1";
                    } else if ("telephone".equals(tag)) {
                        error.position = R.string.vdt_phone_number_no_input;
                        error.title = "telephone";
                    }
                    child.clearFocus();
                }

                // A kana field must read entirely as hiragana or entirely as katakana according to
                // KanaConverter. This check runs even when the validator passed, and it sets the
                // same message as the validator branch.
                if ("family_name_kana".equals(tag)) {
                    if (!(KanaConverter.isHiragana(et.getText().toString()) || KanaConverter.isKatakana(et.getText().toString()))) {
                        child.requestFocus();
                        error.position = R.string.vdt_familyname_kana_not_kana;
                        error.title = "family_name_kana";
                    }
                } else if ("first_name_kana".equals(tag)) {
                    if (!(KanaConverter.isHiragana(et.getText().toString()) || KanaConverter.isKatakana(et.getText().toString()))) {
                        child.requestFocus();
                        error.position = R.string.vdt_firstname_kana_not_kana;
                        error.title = "first_name_kana";
                    }
                }

                // The zip row holds both halves joined, so it is checked as a single value with
                // validate rather than isValid.
                if ("zip_code1".equals(tag)) {
                             /* zip_code1 and zip_code2 put together */
                    if (!mValidator.validate(et)) {
                        child.requestFocus();
                        error.position = R.string.vdt_zip_code_invalid;
                        error.title = "zipcode";
                    }
                }
                // Returning on the first failing text row means the toast and the focused field
                // refer to the topmost text field that fails.
                if (error.position > 0) {
                    return error;
                }
            }
        }
        return error;
    }


    /**
     * Forwards an OK result of the screen started with request code 1 to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the screen opened for a 102 warning. Its OK result and data are passed
        // straight to this screen's caller; any other result leaves the form open for editing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void submitAddress() {
        // The loading dialog is dismissed in onSuccess for 95 and for a 102 reply without data or
        // with the warning status, and in onFailure for 102 and 95.
        mLoadingFragment.showLoading(this);
        // Builds the request body from every row, keyed by the row's tag; the same helper reads
        // the text rows and the spinner row.
        JSONObject json = new JSONObject();
        int childCount = mLLContainerForHolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mLLContainerForHolder.getChildAt(i).findViewById(R.id.address_data);
            if (child == null) {
                child = mLLContainerForHolder.getChildAt(i).findViewById(R.id.address_data_spinner);
            }
            if (child != null) {
                String key = (String) child.getTag();
                String value = Strings.getViewText(child);
                // The joined zip value is split again into the zip_code1 and zip_code2 keys, the
                // same shape used by lookupZip.
                if ("zip_code1".equals(key)) {
                    PriceFormatter priceFormatter = PriceFormatter.create();
                    String[] ziptmp = priceFormatter.splitPostalCode(value);
                    String zipCode1 = ziptmp[0];
                    String zipCode2 = ziptmp[1];
                    JsonUtils.putOpt(json, "zip_code1", zipCode1);
                    JsonUtils.putOpt(json, "zip_code2", zipCode2);
                } else if ("address2".equals(key)) {
                    // address2 is sent only when its value is not null.
                    if (value != null) {
                        JsonUtils.putOpt(json, "address2", value);
                    }
                } else {
                    JsonUtils.putOpt(json, key, value);
                }

            }
        }
        // Sending the id turns the submission into an update of that address.
        if (!Strings.isBlank(mIdEditing)) {
            JsonUtils.putOpt(json, "id", mIdEditing);
        }
        // The reply drives the rest of the save flow in onSuccess or onFailure.
        ApiClient.submit(102, json, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always closes the screen without saving. The method returns false for every key, so
        // the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

        }
        return false;
    }

    @Override
    protected void onHomeSelected() {
        finish();
    }

    @Override
    public void onDevInput() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextpage_button:
                // Every tap is logged as a Puree event with the source and the new-or-edit flag,
                // even when validation then fails.
                JSONObject json = new JSONObject();
                JsonUtils.putOpt(json, "on", TrackingUtil.mapSourceName(mFrom));
                JsonUtils.putOpt(json, "is_new", TrackingUtil.toFlag(isNewAddress()));
                Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_tap").payload(json.toString()).build());

                /* start validation rule */
                ValidationResult error = validateForm();
                // On failure the user sees the message resource from the result, and tracking
                // receives the failing field's key as "err".
                if (error.position > 0) {
                    ThisApplication.getInstance().showToast(error.position);
                    JSONObject json2 = new JSONObject();
                    JsonUtils.putOpt(json2, "on", TrackingUtil.mapSourceName(mFrom));
                    JsonUtils.putOpt(json2, "is_new", TrackingUtil.toFlag(isNewAddress()));
                    JsonUtils.putOpt(json2, "err", error.title);
                    Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_client_err").payload(json2.toString()).build());
                } else {
                    /* start API to save address */
                    submitAddress();
                }
                break;
        }
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // For request 95 the loading dialog is dismissed before anything else. A "data" array
        // becomes the result intent, together with the transaction_evidence_id passed through from
        // the caller's intent. The result is set before any message, so the caller receives it
        // whenever the screen finishes. When "data" is absent, no result is set and the screen
        // stays open.
        int API_ID = response.getStatusCode();
        switch (API_ID) {
            case 95:
                mLoadingFragment.dismissLoading(getSupportFragmentManager());
                JSONArray destinationArray = response.getBody().optJSONArray("data");
                if (destinationArray != null) {
                    Intent intent = new Intent();
                    intent.putExtra("destination_array", destinationArray.toString());
                    intent.putExtra("transaction_evidence_id", getIntent().getStringExtra("transaction_evidence_id"));
                    setResult(RESULT_OK, intent);

                    // A show_message entry in "meta" replaces the success toast. An "alert" type
                    // opens a dialog whose OK finishes this screen. Any other type shows an error
                    // modal using the header, title and message, and the screen stays open.
                    JSONObject metaObject = response.getBody().optJSONObject("meta");
                    JSONObject showMessageObject = metaObject.optJSONObject("show_message");
                    if (showMessageObject != null) {
                        String type = JsonUtils.optString(showMessageObject, "type");
                        String karaokeTitle = JsonUtils.optString(showMessageObject, "header");
                        String title = JsonUtils.optString(showMessageObject, "title");
                        String message = JsonUtils.optString(showMessageObject, "message");
                        if ("alert".equals(type)) {
                            showMessageDialogFragment.newInstance2(title, message).show(getSupportFragmentManager(), "finish");
                        } else {
                            ThisApplication.getInstance().showErrorModal(karaokeTitle, title, message);
                        }
                    } else {
                        /* success creating address */
                        ThisApplication.getInstance().showToast(R.string.destination_toast);
                        // Without a server message the screen closes at once and the completion
                        // event is logged.
                        finish();
                        JSONObject json = new JSONObject();
                        JsonUtils.putOpt(json, "on", TrackingUtil.mapSourceName(mFrom));
                        JsonUtils.putOpt(json, "is_new", TrackingUtil.toFlag(isNewAddress()));
                        Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_complete").payload(json.toString()).build());
                    }
                }
                break;
            case 102:
                // For request 102, a reply without "data" only dismisses the loading dialog.
                // Status ok or modified resends the server's modified_address as request 95 and
                // leaves the dialog up until that request answers; modified also shows the
                // server's message as a toast.
                JSONObject data = response.getBody().optJSONObject("data");
                if (data == null) {
                    mLoadingFragment.dismissLoading(getSupportFragmentManager());
                    return;
                }
                String status = JsonUtils.optString(data, "status");
                if ("ok".equals(status)) {
                    JSONObject modifiedAddress = data.optJSONObject("modified_address");
                    // Callers with "from_credit_card" get "for": "billing" added to the address
                    // before it is resent.
                    if (mFrom != null && mFrom.equals("from_credit_card")) {
                        JsonUtils.putOpt(modifiedAddress, "for", "billing");
                    }
                    ApiClient.submit(95, modifiedAddress, this);
                } else if ("modified".equals(status)) {
                    JSONObject modifiedAddress = data.optJSONObject("modified_address");
                    if (mFrom != null && mFrom.equals("from_credit_card")) {
                        JsonUtils.putOpt(modifiedAddress, "for", "billing");
                    }
                    ApiClient.submit(95, modifiedAddress, this);
                    String modifiedMessage = JsonUtils.optString(data, "message");
                    ThisApplication.getInstance().showToast(modifiedMessage);
                } else if ("warning".equals(status)) {
                    // For status warning, the modified address is parsed into a Destination and
                    // shown on the screen from Navigator.createUnusedIntent with request code 1,
                    // whose OK result onActivityResult forwards.
                    mLoadingFragment.dismissLoading(getSupportFragmentManager());
                    Destination destination = Destination.parseJson(data.optJSONObject("modified_address"));
                    String warningMessage = JsonUtils.optString(data, "message");
                    startActivityForResult(Navigator.createUnusedIntent(this, destination, mFrom, warningMessage, isNewAddress()), 1);
                }
                break;
            case 63:

                /* zip code address lookup */
                showLoading(false);
                // The loading bar is hidden first, so a reply without "data" still clears it.
                JSONObject address = response.getBody().optJSONObject("data");
                if (address == null) {
                    return;
                }

                // The server's "stateName", "city" and "street" fill the prefecture, city and
                // address1 rows; a blank value keeps the row's current content.
                String prefecture = JsonUtils.optString(address, "stateName");
                String city = JsonUtils.optString(address, "city");
                String address1 = JsonUtils.optString(address, "street");

                if (!Strings.isBlank(city)) {
                    EditText cityTag = EditText.class.cast(mLLContainerForHolder.findViewWithTag("city"));
                    cityTag.setText(city);
                }
                if (!Strings.isBlank(address1)) {
                    EditText address1Tag = EditText.class.cast(mLLContainerForHolder.findViewWithTag("address1"));
                    address1Tag.setText(address1);
                }
                if (!Strings.isBlank(prefecture)) {
                    // An unknown state name maps to 0, so the spinner moves back to its
                    // placeholder entry.
                    int spinnerIndex = prefectureIndex(prefecture);
                    if (spinnerIndex >= 0) {
                        Spinner spinnerTag = Spinner.class.cast(mLLContainerForHolder.findViewWithTag("prefecture"));
                        spinnerTag.setSelection(spinnerIndex);
                    }
                }

                break;
        }

    }

    @Override
    public void onFailure(ApiFailure failure) {
        // Hides the loading dialog or bar that belongs to the failed request. A failed 102 also
        // toasts every non-blank error message; a failed 95 only logs. Both log the joined error
        // names.
        int API_ID = failure.getStatusCode();
        switch (API_ID) {
            case 102:

                mLoadingFragment.dismissLoading(getSupportFragmentManager());
                for (ApiError err : failure.getErrors()) {
                    String msg = err.getMessage();
                    if (!Strings.isBlank(msg)) {
                        ThisApplication.getInstance().showToast(msg);
                    }
                }
                JSONObject json = new JSONObject();
                JsonUtils.putOpt(json, "on", TrackingUtil.mapSourceName(mFrom));
                JsonUtils.putOpt(json, "is_new", TrackingUtil.toFlag(isNewAddress()));
                JsonUtils.putOpt(json, "err", TrackingUtil.joinNames(failure.getErrors()));
                Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_server_err").payload(json.toString()).build());
                break;
            case 95:
                mLoadingFragment.dismissLoading(getSupportFragmentManager());
                JSONObject json2 = new JSONObject();
                JsonUtils.putOpt(json2, "on", TrackingUtil.mapSourceName(mFrom));
                JsonUtils.putOpt(json2, "is_new", TrackingUtil.toFlag(isNewAddress()));
                JsonUtils.putOpt(json2, "err", TrackingUtil.joinNames(failure.getErrors()));
                Puree.send(LogEvent.newBuilder("buy", "buy_address_reg_server_err").payload(json2.toString()).build());
                break;
            case 63:
                showLoading(false);
                // On legacy or low-end devices, a not-found lookup error writes its message into
                // the city field.
                if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
                    for (ApiError error : failure.getErrors()) {
                        String message = error.getMessage();
                        if ("AddressLookupNotFoundException".equals(error.getCode()) && !Strings.isBlank(message)) {
                            EditText cityTag = EditText.class.cast(mLLContainerForHolder.findViewWithTag("city"));
                            cityTag.setText(message);
                        }
                    }
                }
                break;
        }
    }

    public void showLoading(boolean loading) {
        // The bar exists only on devices where addTextField added it, so on other devices this
        // method does nothing.
        View city = mLLContainerForHolder.findViewWithTag("city_loading");

        final int visibility;
        if (loading) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (city != null) {
            city.setVisibility(visibility);
        }
    }

    /**
     * Reads the intent extra, not mIdEditing, so an id restored from saved state does not change
     * the answer.
     */
    public boolean isNewAddress() {
        return Strings.isBlank(getIntent().getStringExtra("id"));
    }

    public boolean isFromPurchase() {
        return "from_purchase".equals(getIntent().getStringExtra("from"));
    }

    /**
     * A modal with an optional title and message whose single OK button finishes the hosting
     * activity; setCancelable(false) leaves OK as the only way to close it.
     */
    public static class showMessageDialogFragment extends ModalDialogFragment {
        /**
         * Orientation to put back when OK is pressed; it defaults to user orientation until a
         * tablet lock records the real one.
         */
        private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        /**
         * Title and message travel in the arguments bundle, which Android keeps when it recreates
         * the fragment.
         */
        public static showMessageDialogFragment newInstance2(String title, String message) {
            showMessageDialogFragment df = new showMessageDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            df.setArguments(bundle);

            return df;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // On tablets the current configuration is turned into a fixed request, for example a
            // landscape configuration becomes SCREEN_ORIENTATION_LANDSCAPE, so a rotation cannot
            // recreate the screen while the dialog is up.
            if (ThisApplication.isTablet()) {
                // on tablets, lock the current orientation while the dialog is shown
                savedOrientation = this.getBaseActivity().getRequestedOrientation();
                int nowOrientation = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.getBaseActivity().setRequestedOrientation(nowOrientation);
            }

            Bundle args = this.getArguments();
            String message = args.getString("message");
            String title = args.getString("title");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            // A blank title or message is left out of the dialog rather than shown empty.
            if (!Strings.isBlank(title)) {
                builder.setTitle(title);
            }
            if (!Strings.isBlank(message)) {
                builder.setMessage(message);
            }
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (ThisApplication.isTablet()) {
                        // 縦横禁止を解除
                        getBaseActivity().setRequestedOrientation(savedOrientation);
                    }

                    // Finishes only when the activity is not already finishing.
                    Activity activity = getBaseActivity();
                    if (activity.isFinishing() == false) activity.finish();
                }
            });

            setCancelable(false);
            return builder.create();
        }
    }
}

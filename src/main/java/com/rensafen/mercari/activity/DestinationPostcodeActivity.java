/*
 * Takes a postcode from the user, looks it up through the API and opens
 * DestinationSuggestionActivity with the returned addresses. The search button is enabled only
 * while the text is not blank. One specific lookup error also opens the suggestion screen, with no
 * list. An OK result from that screen is passed back unchanged to this activity's caller before
 * finishing.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Takes in user postcode.
 */
public class DestinationPostcodeActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private String from;
    /**
     * Forwarded unchanged to the suggestion screen; it defaults to false when the extra is absent.
     */
    private boolean isDestinationEmpty;
    private LoadingDialogFragment progressDialog;
    private View searchButton;
    private EditText postcodeEditText;

    public static Intent createIntent(Context context, String from, boolean isDestinationEmpty) {
        Intent intent = new Intent(context, DestinationPostcodeActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("isDestinationEmpty", isDestinationEmpty);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_postcode);

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        isDestinationEmpty = intent.getBooleanExtra("isDestinationEmpty", false);

        progressDialog = LoadingDialogFragment.newInstance();

        // The search button's id comes from com.facebook.R, and onClick compares against that same
        // id.
        searchButton = findViewById(com.facebook.R.id.search_button);
        searchButton.setOnClickListener(this);
        searchButton.setEnabled(false);

        postcodeEditText = (EditText) findViewById(R.id.postcode_edit_text);
        postcodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so blank input keeps the button disabled.
                boolean hasInput = !Strings.isBlank(s.toString());
                searchButton.setEnabled(hasInput);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both successful lookups and the error fallback start the suggestion screen under 100, so
        // its OK result, with its data, becomes this activity's result. Any other result leaves
        // this screen open for another search.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.facebook.R.id.search_button) {
            searchPostcode(postcodeEditText.getText().toString());
        }
    }

    /**
     * The postcode is sent as the query parameter "q". The loading dialog stays up until onSuccess
     * or onFailure.
     */
    private void searchPostcode(String postcode) {
        progressDialog.showLoading(this);
        final JSONObject data = new JSONObject();
        JsonUtils.putOpt(data, "q", postcode);
        ApiClient.get(139, data, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        progressDialog.dismissLoading(getSupportFragmentManager());
        final JSONObject responseBody = response.getBody().optJSONObject("data");
        // Without a data object nothing opens. A missing address list is passed as null instead of
        // a JSON string.
        if (responseBody != null) {
            JSONArray suggestion = responseBody.optJSONArray("lookup_addresses");
            startActivityForResult(DestinationSuggestionActivity.createIntent(this, suggestion != null ? suggestion.toString() : null, from, isDestinationEmpty), 100);
        }
    }

    @Override
    public void onFailure(ApiFailure response) {
        progressDialog.dismissLoading(getSupportFragmentManager());
        // Only the invalid-response error code opens the suggestion screen, without suggestions.
        // Any other error just closes the loading dialog and leaves the user on this screen.
        for (ApiError error : response.getErrors()) {
            if ("Mercari\\RoyalMailAddressNow\\InvalidApiResponseException".equals(error.getCode())) {
                Intent intent = DestinationSuggestionActivity.createIntent(this, null, from, isDestinationEmpty);
                startActivityForResult(intent, 100);
            }
        }
    }
}

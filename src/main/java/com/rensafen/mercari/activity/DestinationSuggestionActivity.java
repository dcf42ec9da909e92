package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

/**
 * The addresses found for a postcode ({id, text} each). Picking one looks up its fields
 * (address/lookup_address_info, 140) and opens the address form with them; "enter manually" opens
 * it empty. The form's result goes back to the caller unchanged.
 */
public class DestinationSuggestionActivity extends BaseActivity implements ApiCallback {
    private static final int REQUEST_REGISTER = 100;

    private final List<String> suggestionIds = new ArrayList<>();
    private String from;
    private boolean isDestinationEmpty;
    private LoadingDialogFragment loadingDialog;

    /**
     * suggestions is the lookup_addresses array as JSON text, or null when the lookup failed.
     */
    public static Intent createIntent(Context context, String suggestions, String from, boolean isDestinationEmpty) {
        Intent intent = new Intent(context, DestinationSuggestionActivity.class);
        intent.putExtra("suggestions", suggestions);
        intent.putExtra("from", from);
        intent.putExtra("isDestinationEmpty", isDestinationEmpty);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_suggestion);

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        isDestinationEmpty = intent.getBooleanExtra("isDestinationEmpty", false);
        loadingDialog = LoadingDialogFragment.newInstance();

        List<String> texts = new ArrayList<>();
        String suggestions = intent.getStringExtra("suggestions");
        if (!Strings.isBlank(suggestions)) {
            try {
                JSONArray array = new JSONArray(suggestions);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject suggestion = array.optJSONObject(i);
                    if (suggestion != null) {
                        suggestionIds.add(JsonUtils.optString(suggestion, "id"));
                        texts.add(JsonUtils.optString(suggestion, "text"));
                    }
                }
            } catch (JSONException e) {
                // An unreadable list shows as no suggestions.
            }
        }

        ListView listView = (ListView) findViewById(R.id.suggestion_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        listView.setOnItemClickListener((parent, view, position, id) -> lookupAddress(suggestionIds.get(position)));
        findViewById(R.id.no_suggestion_message).setVisibility(texts.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.manual_input_button).setOnClickListener(v -> openRegister(null));
    }

    private void lookupAddress(String id) {
        loadingDialog.showLoading(this);
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "id", id);
        ApiClient.get(140, params, this);
    }

    private void openRegister(Destination destination) {
        startActivityForResult(UKDestinationRegisterActivity.createIntent(this, destination, from, isDestinationEmpty),
                REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        JSONObject data = response.getBody().optJSONObject("data");
        if (data != null) {
            Destination destination = Destination.parseJson(data);
            // The looked-up address is a new one: the form must add it, not edit another.
            destination.id = null;
            openRegister(destination);
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }
}

/*
 * Shows a confirmation screen for a withdrawal and sends the request. onCreate builds the screen
 * from the launching intent: bank account JSON and integer amounts go into withdrawParams, the
 * amounts are formatted into text views, and account rows are built from a bundled JSON list. A
 * button press sends the request. So does a RESULT_OK return for request code 10, which tags the
 * button so that onPostResume submits once. The request body holds every withdrawParams entry plus
 * use_ticket and amount_claimed. Both callbacks close the loading dialog and re-enable the button,
 * and a successful response opens the completion screen and finishes this activity.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.TransferInfo;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class WithdrawRequestConfirmActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private Button withdrawButton;
    private PriceFormatter priceFormatter;

    private LoadingDialogFragment loadingDialog;

    /**
     * Filled once in loadBankAccountDetails and later copied key by key into the request body, so
     * each key here is both a request field and the source of a displayed row value.
     */
    private HashMap<String, String> withdrawParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw_request_confirm);

        priceFormatter = PriceFormatter.create();

        // Created once and reused: it is shown in submitWithdrawRequest and dismissed in both
        // onSuccess and onFailure.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        withdrawButton = (Button) findViewById(R.id.withdraw_request_button);
        withdrawButton.setOnClickListener(this);

        loadBankAccountDetails();

        withdrawButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for code 10 does not submit here. It only tags the button, and onPostResume
        // performs the submit once the activity is resumed. Any other result goes to the base
        // class.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            withdrawButton.setTag("autoRequest");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The button is re-enabled on every resume. The tag is cleared before submitting, so a
        // later resume does not send the request a second time.
        if (withdrawButton != null) {
            withdrawButton.setEnabled(true);
            if ("autoRequest".equals(withdrawButton.getTag())) {
                withdrawButton.setTag(null);
                submitWithdrawRequest();
            }
        }
    }

    /**
     * Returns the position of accountType in the bank_account_type array. For example, a value
     * equal to the third entry gives 2. When nothing matches it returns 0, so an unknown kind
     * shows the first name. A null accountType throws NullPointerException at equals.
     */
    private int getAccountTypeIndex(String accountType) {
        String[] accountTypes = getResources().getStringArray(R.array.bank_account_type);
        int accountTypeIndex = 0;
        for (int i = 0; i < accountTypes.length; i++) {
            if (accountType.equals(accountTypes[i])) {
                accountTypeIndex = i;
                break;
            }
        }
        return accountTypeIndex;
    }

    /**
     * Looks up the display name by position: the index found in bank_account_type is read from
     * bank_account_type_name. Both arrays must therefore list entries in the same order, and the
     * name array must be at least as long as the type array.
     */
    private String getAccountTypeName(String accountType) {
        int accountTypeIndex = getAccountTypeIndex(accountType);
        return getResources().getStringArray(R.array.bank_account_type_name)[accountTypeIndex];
    }

    private void loadBankAccountDetails() {
        final Intent intent = getIntent();
        String bankAccountJson = intent.getStringExtra("bank_account_json");

        try {
            // A JSONException while parsing the outer object skips everything after it, including
            // the amount text views and the account rows, and is only printed.
            JSONObject jsonObject = new JSONObject(bankAccountJson);
            JSONObject bankObject = jsonObject.optJSONObject("bank");
            withdrawParams.put("name", JsonUtils.optString(bankObject, "name"));

            JSONObject bankAccountObject = jsonObject.optJSONObject("bank_account");
            withdrawParams.put("first_name", JsonUtils.optString(bankAccountObject, "first_name"));
            withdrawParams.put("account_number", JsonUtils.optString(bankAccountObject, "account_number"));
            withdrawParams.put("bank_id", JsonUtils.optString(bankAccountObject, "bank_id"));
            withdrawParams.put("family_name", JsonUtils.optString(bankAccountObject, "family_name"));
            withdrawParams.put("kind", JsonUtils.optString(bankAccountObject, "kind"));
            withdrawParams.put("branch_id", JsonUtils.optString(bankAccountObject, "branch_id"));

            // Amounts come from int extras that default to 0 and are stored as strings. They are
            // parsed back with Integer.parseInt for display.
            withdrawParams.put("current_price", String.valueOf(intent.getIntExtra("current_price", 0)));
            withdrawParams.put("withdraw_request_price", String.valueOf(intent.getIntExtra("withdraw_request_price", 0)));
            // payment_fee always carries the raw commission extra, even when the commission shown
            // below is forced to 0.
            withdrawParams.put("payment_fee", String.valueOf(intent.getIntExtra("commission", 0)));

            // No commission is shown when a ticket is used or the requested amount reaches the threshold
            int commission;
            // Traced: num_ticket 2 shows 0. No ticket with withdraw_request_price at or above
            // ThresholdConfig.sizeLimit also shows 0. No ticket, commission 300 and a lower price
            // shows 300.
            if (intent.getIntExtra("num_ticket", 0) > 0) {
                commission = 0;
            } else if (intent.getIntExtra("withdraw_request_price", 0) >= ThresholdConfig.sizeLimit) {
                commission = 0;
            } else {
                commission = intent.getIntExtra("commission", 0);
            }

            withdrawParams.put("withdraw_price", String.valueOf(intent.getIntExtra("withdraw_price", 0)));

            TextView commissionTextView = (TextView) findViewById(R.id.commission_tv);
            TextView withdrawPriceTextView = (TextView) findViewById(R.id.withdraw_price_tv);

            commissionTextView.setText(priceFormatter.formatAmount(commission));
            withdrawPriceTextView.setText(priceFormatter.formatAmount(Integer.parseInt(withdrawParams.get("withdraw_price"))));

            TextView currentPriceTextView = (TextView) findViewById(R.id.current_balance_tv);
            TextView withdrawRequestPriceTextView = (TextView) findViewById(R.id.withdraw_request_tv);

            currentPriceTextView.setText(priceFormatter.formatAmount(Integer.parseInt(withdrawParams.get("current_price"))));
            withdrawRequestPriceTextView.setText(priceFormatter.formatAmount(Integer.parseInt(withdrawParams.get("withdraw_request_price"))));

            // The request and commission rows are hidden only when the device check passes and the
            // displayed commission is 0.
            if (ThresholdConfig.isLowEndDevice() && commission == 0) {
                findViewById(R.id.withdraw_request_layout).setVisibility(View.GONE);
                findViewById(R.id.withdraw_commission_layout).setVisibility(View.GONE);
            }

            LinearLayout bankAccountLayout = (LinearLayout) findViewById(R.id.bank_account_layout);

            // Rows follow the order of the bank_account raw resource. Each entry names a string
            // resource for the label and a key into withdrawParams for the value, and the resource
            // must hold a JSON array for this cast to succeed.
            JSONArray jsonArray = (JSONArray) JsonUtils.readJsonResource(R.raw.bank_account);
            int n = jsonArray.length();
            for (int i = 0; i < n; i++) {
                // A malformed entry is printed and skipped, so the remaining rows still appear.
                try {
                    JSONObject itemsObject = jsonArray.getJSONObject(i);
                    String title = Strings.getStringByName(JsonUtils.optString(itemsObject, "name"));
                    String key = JsonUtils.optString(itemsObject, "key");
                    boolean isLast = JsonUtils.optBooleanOrDefault(itemsObject, "last", false);

                    // account_number is always masked, and branch_id is masked only under the
                    // device checks. kind shows its display name. Any other key shows its raw
                    // value, which is null when the key is absent from withdrawParams.
                    if ("account_number".equals(key)) {
                        addAccountRow(bankAccountLayout, title, priceFormatter.maskString(withdrawParams.get(key)), isLast);
                    } else if ("branch_id".equals(key) && (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice())) {
                        addAccountRow(bankAccountLayout, title, priceFormatter.maskString(withdrawParams.get(key)), isLast);
                    } else if ("kind".equals(key)) {
                        addAccountRow(bankAccountLayout, title, getAccountTypeName(withdrawParams.get(key)), isLast);
                    } else {
                        addAccountRow(bankAccountLayout, title, withdrawParams.get(key), isLast);
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Inflates one label and value row and appends it to layout. It is inflated without a parent,
     * so the root's layout attributes from the XML are not applied and addView gives the row
     * default parameters.
     */
    private void addAccountRow(ViewGroup layout, String label, String value, boolean isLast) {
        final View view = getLayoutInflater().inflate(R.layout.inc_bank_account_layout, null);

        TextView address_title = (TextView) view.findViewById(R.id.address_title);
        TextView address_data = (TextView) view.findViewById(R.id.address_data);

        address_title.setText(label);
        address_data.setText(value);

        layout.addView(view);
    }

    private void submitWithdrawRequest() {
        // The button stays disabled until a callback runs, so a second tap cannot send a duplicate
        // request meanwhile.
        loadingDialog.showLoading(this);
        withdrawButton.setEnabled(false);

        String useTicket;
        int numTicket = getIntent().getIntExtra("num_ticket", 0);
        // use_ticket is the localized yes or no string, chosen by whether num_ticket is above 0.
        if (numTicket > 0) {
            useTicket = getString(R.string.yes);
        } else {
            useTicket = getString(R.string.no);
        }

        JSONObject jsonRequest = new JSONObject();
        JsonUtils.putOpt(jsonRequest, "use_ticket", useTicket);
        // amount_claimed repeats withdraw_request_price. The loop then copies up to eleven
        // withdrawParams keys, bank fields and amounts as strings, into the same body.
        JsonUtils.putOpt(jsonRequest, "amount_claimed", withdrawParams.get("withdraw_request_price"));

        for (String k : withdrawParams.keySet()) {
            JsonUtils.putOpt(jsonRequest, k, withdrawParams.get(k));
        }

        // The result comes back through this activity's onSuccess or onFailure.
        ApiClient.post(40, jsonRequest, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Both callbacks close the dialog and re-enable the button first, so the screen is usable
        // again whatever the outcome.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        withdrawButton.setEnabled(true);

        JSONObject jsonObject = response.getBody();
        // With a null body nothing else happens and the user stays on this screen.
        if (jsonObject != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");

            TransferInfo transferInfo = TransferInfo.parseJson(dataJson.optJSONObject("transfer"));

            openCompleteScreen(transferInfo);
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // A failure only restores the screen; no message is shown here, and the request can be
        // sent again with the button.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        withdrawButton.setEnabled(true);
    }

    /**
     * Finishing after starting the completion screen removes this screen from the back stack, so
     * pressing back does not return to a request already sent.
     */
    private void openCompleteScreen(TransferInfo transferInfo) {
        startActivity(WithdrawRequestCompleteActivity.createIntent(this, transferInfo.date, transferInfo.message));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the withdraw button is registered in onCreate; the id check keeps any other view
        // from triggering a submit.
        if (v.getId() == R.id.withdraw_request_button) {
            submitWithdrawRequest();
        }
    }

}

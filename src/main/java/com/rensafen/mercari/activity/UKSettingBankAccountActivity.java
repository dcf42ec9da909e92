/*
 * Manages the user's UK bank account: loads the current account, lets the user register a new one
 * or delete it, and opens the withdrawal screen after a successful registration. onCreate fetches
 * the account (request 36) or restores typed values, onClick validates and asks for confirmation
 * in showActionDialog, and the confirm buttons post a registration (138) or a deletion (104).
 * onSuccess and onFailure are routed by status code and update the removable flag, which decides
 * whether the delete menu item is shown. When registration fails because re-authentication is
 * needed, a sign-in screen is started for a result, and on success a message sent through the
 * StateHandler reaches processMessage, which posts the registration again.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.binding.BankAccountBindingBase;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.handler.MessageProcessor;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.models.BankAccountInfo;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.AddressFormat;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.validation.BankAccountFormValidator;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class UKSettingBankAccountActivity extends BaseActivity implements View.OnClickListener
        , ApiCallback, MessageProcessor {

    /**
     * Request code for the re-authentication sign-in started in onFailure; onActivityResult checks
     * for it.
     */
    private static final int REQUEST_CODE_APPROVAL = 100;
    /**
     * Message code handled by processMessage, meaning sign-in succeeded and registration should be
     * tried again.
     */
    private static final int WHAT_BANK_REGISTERED = 1;

    /**
     * Picks which confirmation dialog showActionDialog builds and what its positive button does.
     */
    protected enum Action {
        REGISTER,
        DELETE
    }

    private LoadingDialogFragment loadingDialog;

    private BankAccountBindingBase binding;
    /**
     * True once the server is known to hold an account; controls the delete menu item and is kept
     * across recreation.
     */
    private boolean removable = false;
    /**
     * Relays messages to this activity; it is given this activity as processor in onResume, paused
     * in onPause and cleared in onDestroy.
     */
    private StateHandler presenter = new StateHandler();

    public static Intent createIntent(Context c) {
        return new Intent(c, UKSettingBankAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_uk_bank_account);
        binding.nextButton.setOnClickListener(this);
        // Each sort-code field moves focus on to its nextFocusDown view once full, so the three
        // parts can be typed in one run.
        addSortCodeWatcher(binding.sortCode1Input);
        addSortCodeWatcher(binding.sortCode2Input);
        addSortCodeWatcher(binding.sortCode3Input);
        loadingDialog = LoadingDialogFragment.newInstance();

        // Only a fresh start fetches the account; after recreation the typed values and removable
        // come from the bundle with no network call.
        if (savedInstanceState == null) {
            requestBankAccount();
        } else {
            binding.accountNameInput.setText(savedInstanceState.getString("account_name"));
            binding.sortCode1Input.setText(savedInstanceState.getString("sort_code1"));
            binding.sortCode2Input.setText(savedInstanceState.getString("sort_code2"));
            binding.sortCode3Input.setText(savedInstanceState.getString("sort_code3"));
            binding.accountNumberInput.setText(savedInstanceState.getString("account_number"));
            removable = savedInstanceState.getBoolean("is_removable");
        }
    }

    private void requestBankAccount() {
        this.loadingDialog.showLoading(this);
        ApiClient.get(36, null, this);
    }

    // --------------------------------------------------------------------------
    // Activity Cycles
    // --------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // Message passing
        presenter.setProcessor(this);
        // The processor is set again on each resume, so a message sent by onActivityResult, which
        // runs before onResume, is handled by this instance.
        presenter.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.setting_bank_account_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.bank_account_delete);
        // Hides delete while no account exists; the menu is rebuilt through
        // supportInvalidateOptionsMenu whenever removable changes.
        menuItem.setVisible(removable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bank_account_delete:
                // Deletion happens only from the dialog's positive button, never straight from the
                // menu.
                this.showActionDialog(Action.DELETE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All five fields and removable are saved so onCreate can restore them without fetching
        // again.
        outState.putString("account_name", Strings.getViewText(binding.accountNameInput));
        outState.putString("sort_code1", Strings.getViewText(binding.sortCode1Input));
        outState.putString("sort_code2", Strings.getViewText(binding.sortCode2Input));
        outState.putString("sort_code3", Strings.getViewText(binding.sortCode3Input));
        outState.putString("account_number", Strings.getViewText(binding.accountNumberInput));
        outState.putBoolean("is_removable", removable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Message passing
        presenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Message passing
        presenter.setProcessor(null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APPROVAL) {
            if (resultCode == RESULT_OK) {
                // After a successful re-authentication the registration is re-posted via
                // processMessage, reading the current field values again.
                this.presenter.sendWhat(WHAT_BANK_REGISTERED);
            } else {
                // cancelled
                this.loadingDialog.dismissLoading(getSupportFragmentManager());
            }
        }
    }

    // --------------------------------------------------------------------------
    // Dialogs
    // --------------------------------------------------------------------------
    private void showActionDialog(Action action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (action) {
            case DELETE: {
                builder.setMessage(R.string.SettingBankAccountActivity_clear_bank_account_message);
                builder.setPositiveButton(R.string.ok, this::onDeleteConfirmed);
                break;
            }
            case REGISTER: {
                // For display the three sort-code parts are joined with dashes, while
                // registerBankAccount sends them joined with joinDigits.
                String sortCode = AddressFormat.joinDashed(Strings.getViewText(binding.sortCode1Input), Strings.getViewText(binding.sortCode2Input), Strings.getViewText(binding.sortCode3Input));
                // The confirmation string takes six format arguments; the last three are always
                // empty here.
                String confirmMessage = getString(R.string.bank_account_confirm, Strings.getViewText(binding.accountNameInput), sortCode, Strings.getViewText(binding.accountNumberInput)
                        , "", "", "");
                builder.setMessage(confirmMessage);
                builder.setTitle(R.string.SettingBankAccountActivity_confirm_dialog_title);

                builder.setPositiveButton(R.string.SettingBankAccountActivity_confirm_dialog_positive, this::onRegisterConfirmed);
                break;
            }
        }

        // Negative button
        builder.setNegativeButton(R.string.cancel, null);

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onRegisterConfirmed(DialogInterface dialog, int which) {
        registerBankAccount();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteBankAccount();
    }

    // --------------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------------
    private void registerBankAccount() {
        JSONObject object = new JSONObject();
        // Builds the payload from the current field values, so it is rebuilt on each call,
        // including the retry after sign-in.
        String sortCode = AddressFormat.joinDigits(Strings.getViewText(binding.sortCode1Input), Strings.getViewText(binding.sortCode2Input), Strings.getViewText(binding.sortCode3Input));
        JsonUtils.putOpt(object, "family_name", Strings.getViewText(binding.accountNameInput));
        JsonUtils.putOpt(object, "branch_id", sortCode);
        JsonUtils.putOpt(object, "account_number", Strings.getViewText(binding.accountNumberInput));
        loadingDialog.showLoading(this);
        // The loading dialog shown just before is dismissed in onSuccess or onFailure for status
        // code 138.
        ApiClient.post(138, object, this);
    }

    private void deleteBankAccount() {
        loadingDialog.showLoading(this);
        // Deletion posts no body; the server is expected to identify the account from the session.
        ApiClient.post(104, null, this);
    }

    /**
     * The registered account's JSON is handed on as a string; this activity stays open under the
     * new screen.
     */
    private void openWithdrawRequest(String bankAccountJson) {
        Intent intent = new Intent(this, WithdrawRequestActivity.class);
        intent.putExtra("bank_account_json", bankAccountJson);
        startActivity(intent);
    }

    // --------------------------------------------------------------------------
    // Click handler
    // --------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                ValidationResult option = BankAccountFormValidator.validateBankAccountForm(binding.accountNameInput, binding.sortCode1Input, binding.sortCode2Input,
                        binding.sortCode3Input, binding.accountNumberInput);
                // A positive position means a field failed validation and its value is shown as
                // the toast; otherwise the user must confirm before anything is posted.
                if (option.position > 0) {
                    ThisApplication.from(this).showToast(option.position);
                } else {
                    this.showActionDialog(Action.REGISTER);
                }
                break;
        }
    }

    // --------------------------------------------------------------------------
    // Api callback
    // --------------------------------------------------------------------------
    @Override
    public void onSuccess(ApiSuccessResponse response) {
        switch (response.getStatusCode()) {
            // When the response has no "data" object, the form stays empty and removable keeps its
            // value, which is false on a fresh start.
            case 36: {// Initial display
                this.loadingDialog.dismissLoading(getSupportFragmentManager());

                JSONObject data = response.getBody().optJSONObject("data");
                if (data != null) {
                    BankAccountInfo info = BankAccountInfo.parseJson(data);
                    fillBankAccount(info);
                    removable = true;
                    supportInvalidateOptionsMenu();
                }
                break;
            }
            case 104:// Deleted
                this.loadingDialog.dismissLoading(getSupportFragmentManager());
                // The fields are reset from a newly built BankAccountInfo, and delete is hidden
                // because no account remains.
                BankAccountInfo info = new BankAccountInfo();
                fillBankAccount(info);
                removable = false;
                supportInvalidateOptionsMenu();
                break;
            case 138: {// Registered
                this.loadingDialog.dismissLoading(getSupportFragmentManager());
                JSONObject data = response.getBody().optJSONObject("data");
                if (data != null) {
                    String bankAccountJson = data.toString();
                    this.openWithdrawRequest(bankAccountJson);
                }
                // removable becomes true even when the body has no data, since the post itself
                // succeeded.
                removable = true;
                supportInvalidateOptionsMenu();
                break;
            }
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        if (failure.getStatusCode() == 138) {
            // Only a registration failure is inspected; the loop stops at the first
            // re-authentication error, so at most one sign-in screen starts per failure.
            for (ApiError e : failure.getErrors()) {
                if ("ReAuthenticationRequireException".equals(e.getCode())) {
                    startActivityForResult(SignInActivity.createReauthIntent(this, "bank"), REQUEST_CODE_APPROVAL);
                    break;
                }
            }
            // Any other registration error only closes the loading dialog, with nothing shown to
            // the user.
            this.loadingDialog.dismissLoading(getSupportFragmentManager());
        } else {
            this.loadingDialog.dismissLoading(getSupportFragmentManager());
        }
    }

    // --------------------------------------------------------------------------
    // Processor
    // --------------------------------------------------------------------------
    @Override
    public void processMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == WHAT_BANK_REGISTERED) {
            registerBankAccount();
        }
    }

    // --------------------------------------------------------------------------
    // Fill field
    // --------------------------------------------------------------------------
    public void fillBankAccount(BankAccountInfo info) {
        this.binding.accountNameInput.setText(info.bank_account.family_name);
        this.binding.accountNumberInput.setText(info.bank_account.account_number);
        // Index 2 is read, so splitPairs must return at least three parts for whatever branch_id
        // holds, including an empty one.
        String[] splitSortCode = AddressFormat.splitPairs(info.bank_account.branch_id);
        this.binding.sortCode1Input.setText(splitSortCode[0]);
        this.binding.sortCode2Input.setText(splitSortCode[1]);
        this.binding.sortCode3Input.setText(splitSortCode[2]);
    }

    public void addSortCodeWatcher(final EditText editText) {
        // The maximum length is read from resources once per field, when the watcher is added.
        final int maxLength = getResources().getInteger(R.integer.sort_code_max_length);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int curTextLength = editText.getText().toString().length();
                // Focus moves only when the length is exactly the maximum; for example, with a
                // maximum of 2, typing the second digit jumps to the next field, while deleting
                // back to 1 does not move focus.
                if (curTextLength == maxLength) {
                    UKSettingBankAccountActivity.this.findViewById(editText.getNextFocusDownId()).requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

/*
 * Shows the SMS-code step of registration as four single-character boxes, fills them in from an
 * SMS caught by the SMS Retriever, and submits the code. The digits live in a four-slot observable
 * list bound to the layout, so typing, auto-fill, `getEnteredCode` and `isCodeComplete` all read
 * or write the same slots. Text-change subscriptions move focus forward as each box is filled, and
 * an empty-delete listener moves it back. A SafetyNet attestation is started once per fresh
 * activity and its manager is handed across configuration changes; its result writes
 * `ctsProfileMatch` into the registration log properties. The SMS broadcast receiver is registered
 * only between `onResume` and `onPause`.
 */
package com.rensafen.mercari.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cookpad.puree.Puree;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.AuthCodeBindingBase;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.manager.SafetyNetManager;
import com.rensafen.mercari.ui.EditTextWithCustomInput;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Also acts as the `StateListener` passed to the auth calls, so their `onShow` and `onHide`
 * callbacks show and dismiss the loading dialog.
 */
public class SmsAuthConfirmActivity extends BaseActivity implements View.OnClickListener, SafetyNetManager.SafetyNetCallback, StateListener {

    private AuthCodeBindingBase binding;
    /**
     * Collects every text-change subscription made in `bindInputs`; `onDestroy` unsubscribes them
     * so they stop delivering to this activity's views.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private LoadingDialogFragment loadingDialog;

    @Inject
    SafetyNetManager manager;
    @Inject
    Auth authService;
    /**
     * A single listener instance shared by all four inputs; it points at the static
     * `moveFocusBackward`, so it needs no reference to the activity.
     */
    private EditTextWithCustomInput.OnEmptyDeleteListener emptyDeleteListener =
        SmsAuthConfirmActivity::moveFocusBackward;
    private SMSReceiver smsReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sms_auth_confirm);
        ObservableArrayList codeList = new ObservableArrayList<>();
        // Seeds exactly four null slots, one per input box; `getEnteredCode` skips nulls, so an
        // untouched form yields an empty string.
        codeList.addAll(Arrays.asList(null, null, null, null));
        binding.setList(codeList);
        String phoneNumber = getIntent().getStringExtra("phone_number");
        SpannableString spannableString = new SpannableString(getString(R.string.sms_confirm_info, phoneNumber));
        // Colours only the last `phoneNumber.length()` characters, which relies on the number
        // sitting at the end of the formatted `sms_confirm_info` text; e.g. a 40-character text
        // with an 11-digit number gets the span on indices 29 to 40.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color_dark_gray)), (spannableString.length() - phoneNumber.length()), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.bodyText.setText(spannableString);

        setupClickListeners();

        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        ThisApplication.trackOffset(40);
        Puree.send(LogEvent.newBuilder("reg", "reg_smscode_land").setProperties(LogProperty.toJsonString(PropertiesRegistry.get("reg"))).build());

        // Keeps the soft keyboard open so the first code box can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // After a configuration change, the manager returned by
        // `onRetainCustomNonConfigurationInstance` comes back here, and a new attestation is not
        // started; in both branches the listener is re-pointed at this instance. Either result
        // replaces the injected field value.
        manager = (SafetyNetManager) getLastCustomNonConfigurationInstance();
        if (manager == null) {
            manager = new SafetyNetManager();
            manager.setListener(this);
            manager.attest(this);
        } else {
            manager.setListener(this);
        }

        smsReceiver = new SMSReceiver();
        // Must run before the code arrives; the retriever's broadcast only reaches `smsReceiver`
        // while it is registered in `onResume`.
        startSmsRetriever();
        bindInputs();
    }

    private void startSmsRetriever() {
        // The task's outcome is only logged; if starting fails, the user can still type the code
        // by hand.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(SmsAuthConfirmActivity::onRetrieverStarted);
        task.addOnFailureListener(SmsAuthConfirmActivity::onRetrieverFailed);
    }

    private static void onRetrieverStarted(Void aVoid) {
        timber.log.Timber.d("Successfully started retriever, expect broadcast intent");
    }

    private static void onRetrieverFailed(Exception e) {
        timber.log.Timber.e(e, "Failed to start retriever");
    }

    private void bindInputs() {
        // Iterates the boxes in visual order; each box gets its own subscription and the shared
        // empty-delete listener.
        for (EditTextWithCustomInput input : new EditTextWithCustomInput[]{binding.codeInput1, binding.codeInput2, binding.codeInput3, binding.codeInput4}) {

            subscriptions.add(
                com.jakewharton.rxbinding.widget.RxTextView.textChangeEvents(input)
                    .subscribe(c -> onInputTextChanged(input, c))
            );

            input.setOnEmptyDeleteListener(emptyDeleteListener);
        }
    }

    private void onInputTextChanged(EditTextWithCustomInput input, com.jakewharton.rxbinding.widget.TextViewTextChangeEvent c) {
        // Only non-empty text advances focus, so deleting a character never moves it. After the
        // last box `focusSearch` finds nothing below, and the keyboard is hidden instead.
        if (c.text().length() > 0) {
            View focus = input.focusSearch(View.FOCUS_DOWN);
            if (focus != null) {
                focus.requestFocus();
            } else {
                final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }

        }
    }

    /**
     * Fires when delete is pressed in an already empty box and moves focus to the box above; in
     * the first box there is no target, so nothing happens.
     */
    private static void moveFocusBackward(EditTextWithCustomInput input) {

        timber.log.Timber.d("OnEmptyDeleteListener");
        View focus = input.focusSearch(View.FOCUS_UP);
        if (focus != null) {
            focus.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter =
            new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The permission argument means only a sender holding the Play services SEND permission
        // can deliver this broadcast.
        SmsAuthConfirmActivity.this.registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in `onResume`; each pause undoes exactly one registration.
        SmsAuthConfirmActivity.this.unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onDestroy() {
        manager.reset();
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void setupClickListeners() {
        findView(R.id.auth_complete_button).setOnClickListener(this);
        findView(R.id.sms_resend_button).setOnClickListener(this);
        findView(R.id.phone_connection_auth_button).setOnClickListener(this);

        // When focus reaches the complete button, for example via `requestFocus` after auto-fill,
        // the keyboard is hidden.
        binding.completeButton.setOnFocusChangeListener(this::onFocusChanged);
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.auth_complete_button:
                // Submits only when four characters are present; otherwise an error dialog asks
                // for the number.
                if (isCodeComplete()) {

                    final String registerToken = getIntent().getStringExtra("register_token");

                    final String phoneAuthCode = getEnteredCode();

                    final String imagePath = getIntent().getStringExtra("image_path");
                    // Reads the token and image path from the launching intent (keys set in
                    // `createIntent`) and passes this activity as the state listener.
                    getThisApplication().getAuth().submitSmsRegistration(registerToken, phoneAuthCode, imagePath, this);
                } else {
                    final String title = getString(R.string.error);
                    final String message = getString(R.string.vdt_auth_number_no_input);
                    errorDialog(title, message);
                }
                break;
            case R.id.sms_guide:
                gotoGuide(GuideConstants.SMS_AUTH);
                break;
            case R.id.phone_connection_auth_button:
                showNotifyPhoneDialog();
                break;
            case R.id.sms_resend_button:
                // Resend just closes this screen without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    private void showNotifyPhoneDialog() {
        // OK runs `onNotifyConfirmed`; cancel has no listener and only closes the dialog.
        DialogUtil.showThreeButtonDialog(
            this,
            R.string.warning_notify_phone,
            R.string.ok,
            SmsAuthConfirmActivity.this::onNotifyConfirmed,
            R.string.cancel,
            null
        );
    }

    private void onNotifyConfirmed(DialogInterface dialog, int which) {
        final String registerToken = getIntent().getStringExtra("register_token");
        // Sends only the register token; no entered code is used on this path.
        authService.confirmSmsCode(registerToken, this);
    }

    private boolean isCodeComplete() {
        // Counts characters after null slots are dropped, so three filled boxes give length 3 and
        // fail.
        return InputValidator.hasLength(getEnteredCode(), 4);
    }

    /**
     * The extra keys here must match the `getStringExtra` keys read in `onCreate`, `onClick` and
     * `onNotifyConfirmed`.
     */
    public static Intent createIntent(Context context, String registerToken, String imagePath, String registerMethod, String phoneNumber, boolean phoneVerification) {
        Intent intent = new Intent(context, SmsAuthConfirmActivity.class);
        intent.putExtra("register_token", registerToken);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("register_method", registerMethod);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("PHONE_VERIFICATION_EXTRA", phoneVerification);
        return intent;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the live SafetyNet manager to the recreated activity; `onCreate` picks it up with
        // `getLastCustomNonConfigurationInstance`.
        return manager;
    }

    @Override
    public void onSuccess(final JSONObject body) {
        RegisterProperty property = (RegisterProperty) PropertiesRegistry.get("reg");
        // Nothing is recorded when the body or the registered property is null. A missing
        // `ctsProfileMatch` reads as false and is stored as "0".
        if (body != null && property != null) {
            property.ctsProfileMatch = body.optBoolean("ctsProfileMatch") ? "1" : "0";
            PropertiesRegistry.register("reg", property);
        }
    }

    @Override
    public void onError(String message) {
        // An attestation failure is only reported to Crashlytics and does not block registration.
        Crashlytics.logException(new IllegalStateException("Safetynet api failed: " + message));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result for request code 16 closes this screen with `RESULT_OK`, whatever the
            // `resultCode` was; other codes are ignored.
            case 16:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        loadingDialog.showLoading(this);
    }

    @Override
    public void onHide() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    /**
     * Non-static inner class so that `applyAuthKey` can write to the activity's binding and read
     * its string resources.
     */
    public class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        timber.log.Timber.d("onReceive() success");
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Extract the code from the message and fill it into the inputs

                        try {
                            // Any exception while parsing or filling is logged and dropped, so a
                            // malformed SMS cannot crash the screen.
                            applyAuthKey(message);
                        } catch (Exception e) {
                            timber.log.Timber.e(e, "setAuthKey failed");
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        timber.log.Timber.d("timed out (5 minutes)");
                        // Waiting for SMS timed out (5 minutes)
                        break;
                    default:
                }
            }
        }

        /**
         * Acts only when the message contains a match for the `sms_auth_key` pattern. It takes the
         * first run of digits, cuts it to four and pads with nulls; e.g. "code 123456" fills
         * 1,2,3,4, while "code 12" fills 1,2,null,null. Then it clicks the complete button, which
         * submits or shows the incomplete-code error.
         */
        private void applyAuthKey(String message) {
            if (Strings.isBlank(message)) {
                return;
            }
            Pattern pattern = Pattern.compile(getString(R.string.sms_auth_key));
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                // Cleared before the digits are extracted, so a matching message with no digits
                // leaves four null slots (`extractDigits` returns "", not null).
                binding.getList().clear();
                String authCode = extractDigits(message);
                if (authCode == null) {
                    return;
                }
                if (authCode.length() > 4) {
                    authCode = authCode.substring(0, 4);
                }

                for (int i = 0; i < 4; i++) {
                    if (authCode.length() > i) {
                        binding.getList().add(String.valueOf(authCode.charAt(i)));
                    } else {
                        binding.getList().add(null);
                    }
                }

                // Pushes the new list into the input views straight away, before focus moves and
                // the click runs.
                binding.executePendingBindings();
                binding.completeButton.requestFocus();
                // Goes through `onClick`, so auto-fill takes the same validation and submit path
                // as a manual tap.
                binding.completeButton.performClick();
            }
        }
    }

    /**
     * Returns the first run of consecutive digits, or "" when there is none; e.g. "a12b345" gives
     * "12".
     */
    private String extractDigits(String src) {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(src);
        return m.find() ? m.group() : "";
    }

    /**
     * Joins the non-null slots in box order; e.g. ["1", null, "3", "4"] gives "134".
     */
    private String getEnteredCode() {

        StringBuilder builder = new StringBuilder();
        for (Object value : binding.getList()) {
            if (value != null) {
                builder.append(String.valueOf(value));
            }
        }
        return builder.toString();
    }
}

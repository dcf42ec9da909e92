/*
 * Builds a contact form whose extra fields, validation rules and message layout all depend on the
 * category code passed in the launching intent, then sends the message to the server. onCreate
 * binds the base views, shows name and email fields when no user is logged in, and lets handleCode
 * attach the category-specific parts. Pressing send runs validateInput, which records a message in
 * errorMessage on the first failing check; that message is shown as a toast. A logged-in user's
 * name and email are first fetched with the profile request, and its success handler then posts
 * the contact request. On contact success a completion dialog appears, or, for a resign request
 * whose response asks for it, local data is cleared and the user is logged out. The bug-report
 * calendar and its two selection flags are kept across recreation through the instance state
 * bundle.
 */
package com.rensafen.mercari.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.params.DeviceInfoHelper;
import com.rensafen.mercari.dialog.ContactCompleteDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.task.LoadingAsyncTask;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.ContactCategory;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.LocalDataCleaner;
import com.rensafen.mercari.util.Strings;

import java.util.Calendar;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ContactActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Set only in setupFromExtras when the intent carries an item_id key; buildBody's fallback
     * branch uses it to decide whether to add an item ID line.
     */
    private boolean hasItemId;
    private boolean hasSubject;
    /**
     * Both flags turn true only from the picker listeners or a restored state, and
     * validateBugReportForm rejects the form until both are set.
     */
    private boolean dateSelected;
    private boolean timeSelected;
    /**
     * Holds the picked bug date and time; pickers open on its current values and write back into
     * it, and it is created lazily in createBugReportContent when nothing was restored.
     */
    private Calendar calendar;
    /**
     * Sent to the server as type_id; when the extra is absent getIntExtra leaves it at 0.
     */
    private int typeId;
    private EditText bodyEt;
    private Button sendButton;
    private TextView attentionTv;
    private TextView guideTv;
    private Button dateBtn;
    private Button timeBtn;
    /**
     * Last message from a failed validation step; onClick shows it only when validateInput returns
     * false, so a stale value from an earlier attempt is never displayed on success.
     */
    private String errorMessage = "";
    /**
     * Filled from the form fields for a logged-out user, or from the profile response for a
     * logged-in one, before submitContact reads them.
     */
    private String userEmail;
    private String userName;
    /**
     * Category code from the intent; handleCode, validateInput, buildBody and onSuccess all branch
     * on it, so a new category must be handled consistently in each.
     */
    private String code;
    private String type;
    private String itemId;
    private Spinner spinner;
    private Spinner frequencySpinner;
    private EditText itemIdEt;
    private EditText bugDetailEt;
    private EditText involvedItemEt;
    private EditText emailEt;
    private EditText emailConfirmEt;
    private EditText nameEt;
    /**
     * Created non-cancelable so the user cannot dismiss it while a request is in flight; it is
     * dismissed on contact success or on either request's failure.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * The two agreement checkboxes are bound only by setupResignForm, which validateResignForm
     * depends on.
     */
    private CheckBox destroyProfitCb;
    private CheckBox resignNotCancelableCb;

    /**
     * Packs the values read back elsewhere in this class: current_sales feeds the resign agreement
     * text, type and type_id the title and request, code the form choice.
     */
    public static Intent createIntent(final Context c, final int currentPoints, final int currentSales,
            final String buttonName, final String type, final int typeId,
            final String code) {
        Intent intent = new Intent(c, ContactActivity.class);

        intent.putExtra("current_points", currentPoints);
        intent.putExtra("current_sales", currentSales);
        intent.putExtra("type", type);
        intent.putExtra("type_id", typeId);
        intent.putExtra("code", code);
        if (!Strings.isBlank(buttonName)) {
            // Left out when blank, so getStringExtra("button_name") later yields null and the
            // completion dialog receives null as its button text.
            intent.putExtra("button_name", buttonName);
        }

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // スクリーンの復元
        if (savedInstanceState != null) {
            // Restoring before bindViews and handleCode matters, because createBugReportContent
            // reads the calendar and flags to decide whether to show the picked values or dashes.
            calendar = (Calendar) savedInstanceState.getSerializable("saved_bugreport_calendar");
            dateSelected = savedInstanceState.getBoolean("saved_bugreport_date_selected", false);
            timeSelected = savedInstanceState.getBoolean("saved_bugreport_time_selected", false);
        }

        // The dialog is created once here and reused by submit and the API callbacks.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        bindViews();
        setListeners();
        initContentText();

        if (!getThisApplication().getAuth().isLoggedIn()) {
            // Name and email fields exist on screen only for logged-out users; nameEt and the
            // email fields stay null otherwise, which is safe because validateNameAndEmail is
            // called only when not logged in.
            showUserInfoForm();
        }

        code = getIntent().getStringExtra("code");
        // The title and type ID come from the extras only when a code is present; otherwise
        // setupFromExtras reads them, together with an optional title extra.
        if (!Strings.isBlank(code)) {
            type = getIntent().getStringExtra("type");
            typeId = getIntent().getIntExtra("type_id", 0);
            setTitle(type);
        }

        // Runs after bindViews because several setup methods write into attentionTv, guideTv,
        // sendButton and bodyEt.
        handleCode(code);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate; the booleans are boxed here and read back with
        // getBoolean.
        outState.putSerializable("saved_bugreport_calendar", calendar);
        outState.putSerializable("saved_bugreport_date_selected", dateSelected);
        outState.putSerializable("saved_bugreport_time_selected", timeSelected);
    }

    private void bindViews() {
        bodyEt = (EditText) findViewById(R.id.body_et);
        sendButton = (Button) findViewById(R.id.send_button);
        // submit disables the button to block double sending and onFailure re-enables it, so it
        // starts enabled here.
        sendButton.setEnabled(true);
        attentionTv = (TextView) findViewById(R.id.attention_tv);
        guideTv = (TextView) findViewById(R.id.guide_tv);
    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
        guideTv.setOnClickListener(this);
    }

    private void showUserInfoForm() {
        ((LinearLayout) findViewById(R.id.content_user_info_form)).setVisibility(View.VISIBLE);
        nameEt = (EditText) findViewById(R.id.name);
        emailEt = (EditText) findViewById(R.id.email);
        emailConfirmEt = (EditText) findViewById(R.id.email_confirm);
    }

    private void initContentText() {
        ((TextView) findViewById(R.id.contact_content_tv)).setText(getString(R.string.contact_content));
    }

    /**
     * Checks run in order and the first matching category wins; register and shipping codes keep
     * only the shared body field, and a code matching none of the checks configures the screen
     * from intent extras.
     */
    private void handleCode(final String code) {

        if (ContactCategory.isShippingOrTrouble(code)) {
            setupTradingTroubleForm();

        } else if (ContactCategory.isBugReport(code)) {
            setupBugReportForm();

        } else if (ContactCategory.isFeatureRequest(code)) {
            setupFeatureRequestForm();

        } else if (ContactCategory.isWantResign(code)) {
            setupResignForm();

        } else if (ContactCategory.isAboutBuy(code)) {
            setupAboutBuyForm();

        } else if (ContactCategory.isOther(code)) {
            setupOtherForm();

        } else if (ContactCategory.isAboutRegister(code) || ContactCategory.isAboutShipping(code)) {
            // Basic text form

        } else {
            setupFromExtras();
        }
    }

    /**
     * Adds an info block, a required item ID field and a seller-or-buyer spinner;
     * validateItemIdForm and buildBody read itemIdEt and spinner bound here.
     */
    private void setupTradingTroubleForm() {
        ((LinearLayout) findViewById(R.id.info_layout)).addView(createTradingTroubleInfo());

        LinearLayout itemIdLayout = (LinearLayout) findViewById(R.id.item_id_layout);
        itemIdLayout.setVisibility(View.VISIBLE);
        itemIdEt = (EditText) itemIdLayout.findViewById(R.id.item_id_et);

        TextView itemIdHintTv = (TextView) findViewById(R.id.item_id_hint_tv);
        itemIdHintTv.setVisibility(View.VISIBLE);
        itemIdHintTv.setText(getString(R.string.item_id_hint));

        LinearLayout spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        spinnerLayout.setVisibility(View.VISIBLE);
        ((TextView) spinnerLayout.findViewById(R.id.spinner_tv)).setText(getString(R.string.which_type_of_user));
        spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
        populateSpinnerByResource(spinner, R.array.seller_or_buyer);
    }

    private void setupBugReportForm() {
        ((LinearLayout) findViewById(R.id.info_layout)).addView(createBugReportInfo());
        ((LinearLayout) findViewById(R.id.contact_content_layout)).addView(createBugReportContent());
    }

    /**
     * Keeps the shared body form but swaps the notice text and hides the guide link.
     */
    private void setupFeatureRequestForm() {
        attentionTv.setText(R.string.feature_requests_attention);
        guideTv.setVisibility(View.GONE);
    }

    /**
     * Adds a reason spinner and two agreement checkboxes, both of which validateResignForm
     * requires to be checked before sending.
     */
    private void setupResignForm() {
        /* フォーム */

        ((LinearLayout) findViewById(R.id.info_layout))
                .addView(View.inflate(this, R.layout.inc_contact_delete_account_info, null));

        ((LinearLayout) findViewById(R.id.spinner_layout)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.spinner_tv)).setText(getString(R.string.resign_reason));
        spinner = (Spinner) findViewById(R.id.spinner);
        populateSpinnerByResource(spinner, R.array.resign_reason);

        ((TextView) findViewById(R.id.contact_content_tv)).setText(R.string.detail_reason);

        /* 同意セクション */
        ((LinearLayout) findViewById(R.id.resign_layout)).setVisibility(View.VISIBLE);

        // 未出金利益について
        ((TextView) findViewById(R.id.destory_profit_tv))
                .setText(getFormattedHtml(R.string.format_agreement_destory_profit,
                        PriceFormatter.create().formatAmount(getIntent().getIntExtra("current_sales", 0))));
        // The agreement text embeds the unpaid sales amount from the current_sales extra,
        // formatted by PriceFormatter and defaulting to 0.
        destroyProfitCb = (CheckBox) findViewById(R.id.destory_profit_cb);

        // 不可逆性について
        TextView notCancelableTv = (TextView) findViewById(R.id.resign_not_cancelable_tv);
        notCancelableTv.setText(getHtmlText(R.string.confirm_resign_guide));

        UrlLinkMovementMethod method = new UrlLinkMovementMethod();
        method.setUrlClickListener((tv, uri) -> onLinkClick(tv, uri));
        // Routing link taps through this movement method sends them to onLinkClick instead of the
        // default URL handling.
        notCancelableTv.setMovementMethod(method);

        resignNotCancelableCb = (CheckBox) findViewById(R.id.resign_not_cancelable_cb);

        /* その他 */
        sendButton.setText(R.string.do_resign_with_above_agree);
        // The notice and guide link are hidden so only the resign agreement section remains above
        // the send button.
        attentionTv.setVisibility(View.GONE);
        guideTv.setVisibility(View.GONE);
    }

    /**
     * Ignores both the view and the tapped URI: any link in the text opens the same resign landing
     * page.
     */
    private void onLinkClick(final TextView tv, final Uri uri) {
        startActivity(WebActivity.createIntent(this, GuideConstants.LANDING_RESIGN));
    }

    /**
     * Shows an item ID field with the detailed hint; validateInput requires only the body for this
     * category, so the item ID may be empty and buildBody then inserts an empty string.
     */
    public void setupAboutBuyForm() {

        // Item ID if linked item
        LinearLayout itemIdLayout = (LinearLayout) findViewById(R.id.item_id_layout);
        itemIdLayout.setVisibility(View.VISIBLE);
        itemIdEt = (EditText) itemIdLayout.findViewById(R.id.item_id_et);

        TextView itemIdHintTv = (TextView) findViewById(R.id.item_id_hint_tv);
        itemIdHintTv.setVisibility(View.VISIBLE);
        itemIdHintTv.setText(getString(R.string.item_id_hint_detail));
    }

    public void setupOtherForm() {

        // Item ID if linked item
        LinearLayout itemIdLayout = (LinearLayout) findViewById(R.id.item_id_layout);
        itemIdLayout.setVisibility(View.VISIBLE);
        itemIdEt = (EditText) itemIdLayout.findViewById(R.id.item_id_et);

        TextView itemIdHintTv = (TextView) findViewById(R.id.item_id_hint_tv);
        itemIdHintTv.setVisibility(View.VISIBLE);
        itemIdHintTv.setText(getString(R.string.item_id_hint_detail));
    }

    /**
     * Used for codes no category check recognizes: title, info message, prefilled body, item ID
     * and subject each appear only when the matching extra is present.
     */
    private void setupFromExtras() {
        // Title
        type = getIntent().getStringExtra("type");
        typeId = getIntent().getIntExtra("type_id", 0);
        String title = getIntent().getStringExtra("title");
        if (!Strings.isBlank(title)) {
            setTitle(title);
        }

        // Additional message
        String message = getIntent().getStringExtra("message");
        if (!Strings.isBlank(message)) {
            ((LinearLayout) findViewById(R.id.info_layout)).addView(createExternalInfoView(message));
        }

        // Body
        String body = getIntent().getStringExtra("body");
        if (!Strings.isBlank(body)) {
            bodyEt.setText(body);
        }

        // The getStringExtra calls above tolerate missing extras; this guard protects only the key
        // loop below.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // Get all possible fields from extras
        for (String key : extras.keySet()) {

            // Item ID if linked item
            if ("item_id".equals(key)) {
                // Presence of the key alone turns the field on, even when its value is blank, in
                // which case the field is shown empty.
                hasItemId = true;

                LinearLayout itemIdLayout = (LinearLayout) findViewById(R.id.item_id_layout);
                itemIdLayout.setVisibility(View.VISIBLE);
                itemIdEt = (EditText) itemIdLayout.findViewById(R.id.item_id_et);

                TextView itemIdHintTv = (TextView) findViewById(R.id.item_id_hint_tv);
                // The hint is hidden here, unlike the category forms, because the ID is supplied
                // by the caller.
                itemIdHintTv.setVisibility(View.GONE);

                String id = getIntent().getStringExtra("item_id");
                if (!Strings.isBlank(id)) {
                    itemId = id;
                    itemIdEt.setText(itemId);
                }
            }

            // Select subjuct if defined
            if ("subject".equals(key)) {
                hasSubject = true;

                LinearLayout spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
                spinnerLayout.setVisibility(View.VISIBLE);
                ((TextView) spinnerLayout.findViewById(R.id.spinner_tv)).setText(R.string.which_type_of_user);
                spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
                populateSpinnerByResource(spinner, R.array.seller_or_buyer);

                // Select subjuct specified
                String subject = getIntent().getStringExtra("subject");
                // Maps "seller" and "buyer" to their localized labels and anything else to the
                // placeholder, then selects the spinner entry with the same text; for "buyer" the
                // loop stops at the first item equal to the buyer label.
                if (!Strings.isBlank(subject)) {
                    int stringId = R.string.please_select;
                    if ("seller".equals(subject)) {
                        stringId = R.string.seller;
                    } else if ("buyer".equals(subject)) {
                        stringId = R.string.buyer;
                    }
                    String targetText = getString(stringId);

                    // Find position to set
                    int count = spinner.getCount();
                    for (int i = 0; i < count; i++) {
                        if (targetText.equals(spinner.getItemAtPosition(i))) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Inflated with the application context and returned as a plain TextView holding the caller's
     * message.
     */
    private View createExternalInfoView(final String message) {
        TextView messageTv = (TextView) View.inflate(getApplicationContext(), R.layout.inc_contact_external_info, null);
        messageTv.setText(message);
        return messageTv;
    }

    /**
     * Spinner entries are plain strings, and validateSpinnerSelection and buildBody compare them
     * by text with the please_select string, so each array's placeholder must match that string
     * exactly.
     */
    private void populateSpinnerByResource(final Spinner spinner, final int stringArrayRes) {
        String[] items = getResources().getStringArray(stringArrayRes);
        populateSpinner(spinner, items);
    }

    private void populateSpinner(final Spinner spinner, final String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Builds the required date, time, frequency and bug detail inputs and relabels the shared body
     * field as the displayed error message.
     */
    private View createBugReportContent() {

        View v = View.inflate(this, R.layout.inc_contact_bug_report_content, null);

        // 日時
        ((TextView) v.findViewById(R.id.datetime_tv)).setText(getRequiredLabel(R.string.datetime));
        dateBtn = (Button) v.findViewById(R.id.date_btn);
        dateBtn.setOnClickListener(this);
        timeBtn = (Button) v.findViewById(R.id.time_btn);
        timeBtn.setOnClickListener(this);

        // 頻度
        ((TextView) v.findViewById(R.id.frequency_tv)).setText(getRequiredLabel(R.string.frequency));
        frequencySpinner = (Spinner) v.findViewById(R.id.frequency_sp);

        // 不具合詳細
        ((TextView) v.findViewById(R.id.bug_detail_tv)).setText(getRequiredLabel(R.string.bug_detail));
        bugDetailEt = (EditText) v.findViewById(R.id.bug_detail_et);
        // 関連アイテム
        involvedItemEt = (EditText) v.findViewById(R.id.involved_item_et);

        // 親に含まれるお問い合わせ本文
        ((TextView) findViewById(R.id.contact_content_tv)).setText(R.string.displayed_error_message);
        bodyEt.setHint(R.string.displayed_error_message_hint);

        // カレンダー未初期化の場合初期化
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // 画面復元時
        if (dateSelected) {
            setDateText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            resetDateText();
        }
        if (timeSelected) {
            setTimeText(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            resetTimeText();
        }
        return v;
    }

    /**
     * Appends two spaces and the required marker to a label.
     */
    private String getRequiredLabel(final int resId) {
        return getString(resId) + "  " + getString(R.string.normal_require);
    }

    private View createTradingTroubleInfo() {
        View v = View.inflate(this, R.layout.inc_contact_trading_trouble_info, null);

        ((TextView) v.findViewById(R.id.check_sent_message_tv))
                .setText(getHtmlText(R.string.html_send_message_confirm));
        ((TextView) v.findViewById(R.id.content_detail_tv)).setText(getHtmlText(R.string.html_please_detail_content));

        return v;
    }

    /**
     * Both helpers run a resource string through Strings.fromHtml; the formatted variant fills the
     * format arguments first, so values become part of the HTML.
     */
    private Spanned getHtmlText(final int stringRes) {
        return Strings.fromHtml(getString(stringRes));
    }

    private Spanned getFormattedHtml(final int stringRes, final Object... args) {
        return Strings.fromHtml(getString(stringRes, args));
    }

    private View createBugReportInfo() {
        View v = View.inflate(this, R.layout.inc_contact_bug_report_info, null);

        ((TextView) v.findViewById(R.id.reboot_confirm_tv)).setText(getHtmlText(R.string.reboot_confirm));
        ((TextView) v.findViewById(R.id.describe_bug_report_detail_tv))
                .setText(getHtmlText(R.string.please_describe_bug_report_detail));

        return v;
    }

    /**
     * Send validates first and only submits when every check passes; the other IDs open guide
     * pages or the bug-report pickers.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.send_button:
                if (validateInput()) {
                    submit();
                } else {
                    getThisApplication().showToast(errorMessage);
                }
                break;

            case R.id.ban_item_guide_tv:
                gotoGuide(GuideConstants.BAN_ITEM);
                break;
            case R.id.fake_item_guide_tv:
                gotoGuide(GuideConstants.FAKE_ITEM);
                break;
            case R.id.guide_tv:
                gotoGuide(GuideConstants.BUGREPORT_GUIDE);
                break;
            case R.id.type_guide_tv:
                gotoGuide(GuideConstants.LANDING_TYPE_SELLER_BUYER_ABOUT);
                break;

            // Bug report
            case R.id.date_btn:
                showDatePicker();
                break;
            case R.id.time_btn:
                showTimePicker();
                break;

            default:
        }
    }

    private void resetDateText() {
        dateBtn.setText(getString(R.string.format_date, "-", "-", "-"));
    }

    private void setDateText(final int year, final int month, final int day) {
        // Calendar months start at 0, so 1 is added for display: month index 0 with day 5 is shown
        // as month 1, day 5.
        dateBtn.setText(getString(R.string.format_date, year, month + 1, day));
    }

    private void resetTimeText() {
        // Dash placeholders fill the same format string that setTimeText uses for real values.
        timeBtn.setText(getString(R.string.format_time, "-", "-"));
    }

    private void setTimeText(final int hour, final int minute) {
        timeBtn.setText(getString(R.string.format_time, hour, minute));
    }

    /**
     * The dialog opens on the calendar's current date; the listener stores the choice, updates the
     * button and marks the date as picked.
     */
    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                    final int dayOfMonth) {

                calendar.set(year, monthOfYear, dayOfMonth);
                setDateText(year, monthOfYear, dayOfMonth);
                dateSelected = true;
            }
        };

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);
        dialog.setTitle(R.string.date_select);
        dialog.show();
    }

    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                // Only hour and minute are written, so the date chosen separately is kept.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setTimeText(hourOfDay, minute);
                timeSelected = true;
            }
        };

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The final true requests a 24-hour picker.
        TimePickerDialog dialog = new TimePickerDialog(this, listener, hour, minute, true);
        dialog.setTitle(R.string.time_select);
        dialog.show();
    }

    /**
     * @return 全入力フィールドの入力値が適正なら true
     */
    private boolean validateInput() {

        // Basic user info
        if (!getThisApplication().getAuth().isLoggedIn() && !validateNameAndEmail()) {
            return false;
        }

        // Specific forms by code
        if (ContactCategory.isAboutRegister(code) || ContactCategory.isAboutBuy(code)
                || ContactCategory.isAboutSales(code) || ContactCategory.isFeatureRequest(code)
                || ContactCategory.isOther(code)) {

            // Require body text
            return validateBodyText();
        } else if (ContactCategory.isShippingOrTrouble(code)) {

            return validateItemIdForm();
        } else if (ContactCategory.isBugReport(code)) {

            return validateBugReportForm();
        } else if (ContactCategory.isWantResign(code)) {

            return validateResignForm();

        }
        // and defined from external
        return validateFeatureRequestForm();
    }

    /**
     * The name is stored as soon as it passes, while the email is stored only after every email
     * check succeeds.
     */
    private boolean validateNameAndEmail() {
        if (!validateNotEmpty(nameEt, R.string.vdt_name_no_input)) {
            return false;
        }
        userName = nameEt.getText().toString();

        if (!validateEmailFields()) {
            return false;
        }
        userEmail = emailEt.getText().toString();

        return true;
    }

    private boolean validateBodyText() {
        return validateNotEmpty(bodyEt, R.string.vdt_contact_detail_no_input);
    }

    /**
     * Requires an item ID, a spinner choice other than the placeholder, and a body, checked in
     * that order so the first failure sets the message.
     */
    private boolean validateItemIdForm() {
        if (!validateNotEmpty(itemIdEt, R.string.vdt_item_id_no_input)) {
            return false;
        }

        if (!validateSpinnerSelection(spinner, R.string.please_select, R.string.vdt_payer_not_selected)) {
            return false;
        }

        if (!validateBodyText()) {
            return false;
        }

        return true;
    }

    /**
     * Requires picked date and time, a frequency choice and a bug detail; the shared body is
     * optional for this category.
     */
    private boolean validateBugReportForm() {
        if (!dateSelected) {
            errorMessage = getString(R.string.vdt_date_not_selected);
            return false;
        }
        if (!timeSelected) {
            errorMessage = getString(R.string.vdt_time_not_selected);
            return false;
        }

        if (!validateSpinnerSelection(frequencySpinner, R.string.please_select,
                R.string.vdt_frequency_not_select)) {
            return false;
        }

        if (!validateNotEmpty(bugDetailEt, R.string.vdt_bug_detail_no_input)) {
            return false;
        }
        return true;
    }

    /**
     * Both agreement checkboxes report the same message when unchecked.
     */
    private boolean validateResignForm() {
        if (!validateSpinnerSelection(spinner, R.string.please_select, R.string.vdt_resign_reason_not_selected)) {
            return false;
        }

        if (!destroyProfitCb.isChecked()) {
            errorMessage = getString(R.string.vdt_confirm_not_check);
            return false;
        }
        if (!resignNotCancelableCb.isChecked()) {
            errorMessage = getString(R.string.vdt_confirm_not_check);
            return false;
        }
        return true;
    }

    private boolean validateFeatureRequestForm() {
        return validateBodyText();
    }

    /**
     * The order decides which message appears: main email empty, then invalid, then confirmation
     * empty, invalid, and finally the two not being equal.
     */
    private boolean validateEmailFields() {
        if (!InputValidator.isFieldNotEmpty(emailEt)) {
            errorMessage = getString(R.string.vdt_email_no_input);
            return false;
        }

        if (!InputValidator.isFieldValidEmail(emailEt)) {
            errorMessage = getString(R.string.vdt_email_not_valid);
            return false;
        }

        if (!InputValidator.isFieldNotEmpty(emailConfirmEt)) {
            errorMessage = getString(R.string.vdt_confirmation_email_no_input);
            return false;
        }

        if (!InputValidator.isFieldValidEmail(emailConfirmEt)) {
            errorMessage = getString(R.string.vdt_confirmation_email_not_valid);
            return false;
        }

        if (!InputValidator.areFieldsEqual(emailEt, emailConfirmEt)) {
            errorMessage = getString(R.string.vdt_email_and_confirmation_email_diff);
            return false;
        }

        return true;
    }

    /**
     * Compares the selected item's text with the placeholder string; any other selection counts as
     * chosen.
     */
    private boolean validateSpinnerSelection(final Spinner spinner, final int unselectedStringId,
            final int errorStringId) {
        String unselectedText = getString(unselectedStringId);
        if (unselectedText.equals(spinner.getSelectedItem())) {
            errorMessage = getString(errorStringId);
            return false;
        }
        return true;
    }

    private boolean validateNotEmpty(final EditText et, final int emptyStringId) {
        if (!InputValidator.isFieldNotEmpty(et)) {
            errorMessage = getString(emptyStringId);
            return false;
        }
        return true;
    }

    /**
     * The loading dialog and disabled button stay in place across the chained requests until a
     * callback finishes.
     */
    private void submit() {
        loadingDialog.showLoading(this);
        sendButton.setEnabled(false);

        if (getThisApplication().getAuth().isLoggedIn()) {
            // A logged-in user has no name or email fields, so those values come from the profile
            // response before the contact is sent.
            fetchProfileThenSubmit();
        } else {
            submitContact();
        }
    }

    private void fetchProfileThenSubmit() {
        JSONObject params = new JSONObject();
        // Asks for the profile format; onSuccess reads name and email from its data object.
        JsonUtils.putOpt(params, "_user_format", "profile");
        // 9: profile request
        ApiClient.get(9, params, this);
    }

    /**
     * Wraps the user's body in a category-specific format string; the fallback builds it from the
     * optional item ID line, the subject line, a title and the body.
     */
    private String buildBody() {
        String originalBody = bodyEt.getText().toString();
        String body;

        if (ContactCategory.isShippingOrTrouble(code)) {
            body = getString(R.string.format_trading_trouble_body, itemIdEt.getText().toString(),
                    spinner.getSelectedItem(), originalBody);

        } else if (ContactCategory.isBugReport(code)) {
            // Date and time button texts are joined directly, so unpicked values would appear as
            // dashes, though validation blocks sending before both are picked.
            body = getString(R.string.format_bug_report_body,
                    dateBtn.getText().toString() + timeBtn.getText().toString(),
                    frequencySpinner.getSelectedItem(), bugDetailEt.getText().toString(),
                    involvedItemEt.getText().toString(), originalBody);

        } else if (ContactCategory.isWantResign(code)) {
            body = getString(R.string.format_want_resign_body, spinner.getSelectedItem(), originalBody);

        } else if (ContactCategory.isAboutBuy(code)) {
            body = getString(R.string.format_about_buy_body, itemIdEt.getText().toString(), originalBody);

        } else if (ContactCategory.isOther(code)) {
            body = getString(R.string.format_other_body, itemIdEt.getText().toString(), originalBody);

        } else {
            StringBuilder buf = new StringBuilder();

            // Item ID if defined
            if (hasItemId) {
                String itemId = itemIdEt.getText().toString();
                if (!Strings.isBlank(itemId)) {
                    buf.append(getString(R.string.format_item_id_contact, itemId));
                }
            }

            // Selected subject if defined
            if (hasSubject) {
                String unselected = getString(R.string.please_select);
                String subject = (String) spinner.getSelectedItem();
                // A subject left on the placeholder adds no line to the body.
                if (!unselected.equals(subject)) {
                    buf.append(getString(R.string.format_selected_seller_or_buyer, subject));
                }
            }
            buf.append(getString(R.string.inputed_contact_content_title));
            buf.append(originalBody);

            body = buf.toString();
        }

        return body;
    }

    private void submitContact() {
        JSONObject params = new JSONObject();

        JsonUtils.putOpt(params, "type_id", Integer.valueOf(typeId));
        JsonUtils.putOpt(params, "body", buildBody());
        JsonUtils.putOpt(params, "name", userName);
        JsonUtils.putOpt(params, "email", userEmail);

        // Forms without an item ID field leave itemIdEt null; when the field exists, a non-blank
        // value is also sent as its own item_id parameter besides its place in the body.
        if (itemIdEt != null) {
            String itemId = itemIdEt.getText().toString();
            if (!Strings.isBlank(itemId)) {
                JsonUtils.putOpt(params, "item_id", itemId);
            }
        }

        // 認証証明ID
        String token = TokenPrefs.getToken(this);
        // A blank token is sent as an empty string so the parameter is always present.
        JsonUtils.putOpt(params, "iv_cert", Strings.isBlank(token) ? "" : token);

        DeviceInfoHelper.addDeviceInfo(params);

        // 14: contact request
        ApiClient.post(14, params, this);
    }

    /**
     * Clears tracking state and local data and logs out in the background, then shows the
     * resign-complete dialog once that work is done.
     */
    private void resignAndLogout() {
        new LoadingAsyncTask<Void, Void, Void>(this) {

            @Override
            protected Void doInBackground(final Void... params) {
                CommonPrefs.refreshTrackingState();
                LocalDataCleaner.clear();
                getThisApplication().getAuth().logout();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                ContactCompleteDialogFragment dialog = ContactCompleteDialogFragment.newInstance(
                        R.string.resign_complete, R.string.resign_complete_message,
                        R.string.store_button, getIntent().getStringExtra("button_name"));
                // showIfResumed is used because this runs after background work, when the activity
                // may no longer be in the foreground.
                dialog.showIfResumed(ContactActivity.this, getSupportFragmentManager(), "complete");

            }
        }.execute();
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // The status code matches the request code passed to ApiClient, which is how the two
        // requests are told apart here.
        int apiCode = response.getStatusCode();

        switch (apiCode) {
            case 9:
                JSONObject data = response.getBody().optJSONObject("data");
                userName = JsonUtils.optString(data, "name");
                userEmail = JsonUtils.optString(data, "email");
                // The loading dialog is not dismissed here because the contact request follows at
                // once and uses the same dialog.
                submitContact();
                break;
            case 14:
                // On success the send button stays disabled, so the same message cannot be sent
                // twice from this screen.
                loadingDialog.dismissLoading(getSupportFragmentManager());
                String buttonText = getIntent().getStringExtra("button_name");

                int titleRes = R.string.contact_complete_message;
                int messageRes = R.string.contact_complete_detail;

                // Localization for Feature request
                if (ContactCategory.isFeatureRequest(code)) {
                    titleRes = R.string.feature_request_message;
                    messageRes = R.string.feature_request_detail;
                } else if (ContactCategory.isWantResign(code)) {
                    // 強制ログアウトの場合は遷移しない
                    JSONObject meta = response.getBody().optJSONObject("meta");
                    // Only a resign response whose meta asks for a forced logout takes this path;
                    // it returns early so the normal completion dialog is not shown.
                    if (meta != null && meta.optBoolean("need_force_logout", false)) {
                        resignAndLogout();
                        return;
                    }
                }

                // Feature requests get their own title and message; every other category uses the
                // generic contact-complete texts.
                ContactCompleteDialogFragment dialog = ContactCompleteDialogFragment.newInstance(titleRes, messageRes,
                        R.string.store_button, buttonText);
                dialog.showIfResumed(ContactActivity.this, getSupportFragmentManager(), "complete");
                break;
        }
    }

    @Override
    public void onFailure(final ApiFailure failure) {
        int apiCode = failure.getStatusCode();

        // A failure of either request closes the loading dialog and re-enables the send button so
        // the user can retry; no message is shown here.
        switch (apiCode) {
            case 14:
            case 9:
                loadingDialog.dismissLoading(getSupportFragmentManager());
                sendButton.setEnabled(true);
                break;
        }
    }

}

/*
 * Shows the user's current sales balance and links to sales history, expiry schedule, bill
 * history, bank account, guide, contact and account deletion screens. onCreate inflates the
 * layout, injects dependencies, binds views, starts the balance request and then applies the
 * home-screen variant. The balance request ends in onSuccess or onFailure, and both dismiss the
 * loading dialog that loadSales showed. Tapping account deletion while logged in shows the same
 * dialog and asks the SalesCountLoader for counts; its listener callbacks dismiss the dialog and
 * then either open the contact form or show validation errors.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.sizefilter.SalesCountLoader;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

/**
 * <p>売上確認画面</p>
 */
public class SalesConfirmActivity extends BaseActivity
        implements View.OnClickListener, ApiCallback, SalesCountLoader.SalesCountListener {

    /**
     * 現在の売上を表すView
     */
    private TextView balanceText;

    /**
     * ProgressDialog
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * Formatter
     */
    private PriceFormatter priceFormatter;

    /** ExperimentApi */
    @Inject
    ExperimentApi salesApi;

    /**
     * アカウント削除 TextView
     */
    private TextView accountDeleteText;

    /**
     * Contact Us TextView
     */
    private TextView contactUsText;

    /**
     * アカウント設定 LinearLayout
     */
    private LinearLayout accountSettingsLayout;

    /**
     * Presenter
     */
    private SalesCountLoader presenter;

    /**
     * The intent carries no extras, so extras read later, such as action or button_name, are
     * present only when a caller adds them.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SalesConfirmActivity.class);
    }

    /**
     * 画面の作成
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_confirm);
        // Injection must happen before handleHomescreenAction, because that step passes the
        // injected salesApi to the experiment runner.
        ThisApplication.from(this).getAppComponent().inject(this);
        priceFormatter = PriceFormatter.create();

        this.loadingDialog = LoadingDialogFragment.newInstance();
        this.presenter = new SalesCountLoader();
        // The listener is set before any click can call loadCounts, so onCountsLoaded or
        // onCountsFailed always has a receiver.
        this.presenter.setListener(this);

        // bindViews must run before handleHomescreenAction, which changes the visibility of fields
        // assigned there.
        this.bindViews();
        this.setClickListeners();
        // loadSales shows the loading dialog, which stays up until onSuccess or onFailure
        // dismisses it.
        this.loadSales();
        handleHomescreenAction();
    }

    /**
     * Shows the account settings and starts the experiment when launched from the home screen
     */
    private void handleHomescreenAction() {
        final Bundle extras = getIntent().getExtras();
        // A missing extras Bundle and a missing action key both yield null, which fails the equals
        // check below, so the screen keeps its default layout.
        final String action = extras != null ? (String) extras.get("action") : null;
        if ("homescreen".equals(action)) {
            // account delete Menu
            accountDeleteText.setVisibility(View.VISIBLE);
            accountSettingsLayout.setVisibility(View.VISIBLE);

            // The toolbar is hidden only in the home-screen variant.
            findViewById(R.id.toolbar_actionbar).setVisibility(View.GONE);

            // Stage3 Experiment
            SplashActivity.runStage3Experiment(salesApi, this::hideContactUs, this::showContactUs);
        }
    }

    /**
     * hides contact us TextView
     */
    private void hideContactUs() {
        contactUsText.setVisibility(View.GONE);
    }

    /**
     * Shows Contact us TextView
     */
    private void showContactUs() {
        contactUsText.setVisibility(View.VISIBLE);
    }

    /**
     * 必要なViewをbindする
     */
    private void bindViews() {
        this.balanceText = (TextView) findViewById(R.id.current_balance);
        TextView salesExpireText = (TextView) findViewById(R.id.sales_expire_tv);
        // The expiry entry is hidden on every launch, and no code in this class makes it visible
        // again.
        salesExpireText.setVisibility(View.GONE);
        accountDeleteText = (TextView) findViewById(R.id.request_account_delete_tv);
        accountSettingsLayout = (LinearLayout)  findViewById(R.id.account_settings);
        contactUsText = (TextView) findViewById(R.id.contact_us_tv);
    }

    /**
     * クリックリスナーをセットする
     */
    private void setClickListeners() {
        // Every registered view routes to onClick, which dispatches on the view id.
        this.findViewById(R.id.sales_history_tv).setOnClickListener(this);
        this.findViewById(R.id.sales_expire_tv).setOnClickListener(this);
        this.findViewById(R.id.guide_tv_withdraw_request).setOnClickListener(this);
        this.findViewById(R.id.receive_cash_tv).setOnClickListener(this);
        this.findViewById(R.id.bills_history_tv).setOnClickListener(this);
        this.findViewById(R.id.request_account_delete_tv).setOnClickListener(this);
        this.findViewById(R.id.contact_us_tv).setOnClickListener(this);
    }

    /**
     * APIで売上額を取得する
     */
    private void loadSales() {
        this.loadingDialog.showLoading(this);
        // The result comes back to this activity through the ApiCallback methods onSuccess and
        // onFailure.
        ApiClient.request(34, null, this);
    }

    /**
     * API成功時のレスポンスを受け取る。
     *
     * @param response ApiResponse
     */
    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
        // A body without a data object leaves the balance text as laid out; the dialog has already
        // been dismissed by then.
        JSONObject data = response.getBody().optJSONObject("data");
        if (data == null) {
            return;
        }

        // The current_sales value is read as an int and formatted as a currency amount before it
        // is displayed.
        int salesBalance = JsonUtils.optInt(data, "current_sales");
        this.balanceText.setText(priceFormatter.formatAmount(salesBalance));
    }

    /**
     * API失敗時のレスポンスを受け取る
     *
     * @param apiFailure ApiFailure
     */
    @Override
    public void onFailure(final ApiFailure apiFailure) {
        // A failure only dismisses the dialog; the balance text is left unchanged and no message
        // is shown.
        this.loadingDialog.dismissLoading(this.getSupportFragmentManager());
    }

    /**
     * The account-deletion path and the count callbacks use this accessor to reach the same dialog
     * instance that loadSales uses.
     */
    protected LoadingDialogFragment getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * クリックリスナー
     *
     * @param v View
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sales_history_tv:
                // 売上履歴画面へ遷移
                this.gotoActivity(SalesHistoryActivity.class);
                break;
            case R.id.request_account_delete_tv: {
                final ThisApplication app = ThisApplication.from(this);
                // Only a logged-in user reaches the count request; anyone else gets a toast, and
                // no dialog is shown.
                if (app.getAuth().isLoggedIn()) {
                    getLoadingDialog().showLoading(this); // Handled in onCountsLoaded or in onCountsFailed
                    this.presenter.loadCounts();
                } else {
                    app.showToast(R.string.login_before_resign_request);
                }
                break;
            }
            case R.id.sales_expire_tv:
                // 売上期限確認画面へ遷移
                this.gotoActivity(SalesExpireScheduleActivity.class);
                break;
            case R.id.bills_history_tv:
                // 支払い請求履歴
                this.gotoActivity(BillsHistoryActivity.class);
                break;
            case R.id.guide_tv_withdraw_request:
                this.gotoGuide(GuideConstants.WITHDRAW_REQUEST);
                break;
            case R.id.receive_cash_tv:
                this.startActivity(Navigator.createUkBankAccountIntent(this));
                break;
            case R.id.contact_us_tv: {
                // ACTION_SENDTO with a mailto URI lets the system choose an email app, addressed
                // to the support mailbox.
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@marketplace.example"));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * ホームへの遷移処理をOverride
     * 外部から起動された場合は、新しいタスクでホームへ遷移する。
     */
    @Override
    protected void onHomeSelected() {
        // When the screen was launched from outside the app, home opens in a new task instead of
        // going through the back stack.
        if (this.isExternalLaunch()) {
            this.gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    /**
     * Back follows the same external-launch rule as onHomeSelected.
     */
    @Override
    public void onBackPressed() {
        if (this.isExternalLaunch()) {
            this.gotoHomeAndNewTask();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when counts are loaded (successfully)
     */
    @Override
    public void onCountsLoaded(int sellingCount, int purchasedCount) {
        // The dialog is dismissed first; the two counts and the caller's button_name extra are
        // then forwarded to the contact form, which is launched for a result.
        getLoadingDialog().dismissLoading(getSupportFragmentManager());
        // success
        startActivityForResult(
                ContactActivity.createIntent(this, sellingCount, purchasedCount, getIntent().getStringExtra("button_name"),
                        "Delete your account", 10, "want_resign"),
                101
        );
    }

    /**
     * Handles error
     *
     * @param apiFailure failure
     */
    @Override
    public void onCountsFailed(ApiFailure apiFailure) {
        getLoadingDialog().dismissLoading(getSupportFragmentManager());
        // Error
        for (ApiError error : apiFailure.getErrors()) {
            String message = error.getMessage();
            // Only errors whose code is SelfLeaveValidationException produce an alert with the
            // server message, one alert per matching error; other errors show nothing.
            if ("SelfLeaveValidationException".equals(error.getCode())) {
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
            }
        }
    }
}

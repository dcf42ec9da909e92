/*
 * Lets the user withdraw their sales balance. onCreate fetches sales data through ApiClient;
 * onSuccess reads current sales, ticket count and payment fee, then inflates either a disabled
 * balance-too-low layout or the input form. As the user types, the form's TextWatcher recomputes
 * withdrawPrice and the fee and net amount shown, and the confirm button validates, asks for
 * confirmation when a fee applies, and starts WithdrawRequestConfirmActivity with the figures. All
 * amounts are ints in pence; typed text saved across recreation is put back once the form is
 * built.
 */
package com.rensafen.mercari.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.DecimalInputFilter;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.ViewUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class WithdrawRequestActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private int currentSales;
    /**
     * Net amount to transfer in pence, recomputed on every text change: capped at currentSales and
     * reduced by paymentFee when there are no tickets and the amount is below
     * ThresholdConfig.sizeLimit. It is sent as "withdraw_price".
     */
    private int withdrawPrice;
    private int paymentFee;
    /**
     * Any value above zero waives the fee in the TextWatcher, and when sales are positive it also
     * selects the form layout over the too-low layout.
     */
    private int numTicket;
    private PriceFormatter priceFormatter;
    private int nonNegativeFee;// APIから取得する手数料はマイナスもありうるため、0以上にしたもの
    /**
     * Text restored from the saved state, applied by setupWithdrawForm once the sales response
     * arrives.
     */
    private String savedRequest;

    private TextView currentBalanceView;
    private LinearLayout changeLayout;
    private EditText withdrawEditText;
    private LinearLayout commissionLayout;
    private TextView commissionView;
    private TextView priceView;
    private Button confirmButton;
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存したい情報をBundleに入れる
        if (null != withdrawEditText && null != withdrawEditText.getText()) {
            outState.putString("withdraw_request", withdrawEditText.getText().toString());
        }
    }

    private void restoreSavedState(Bundle instanceState) {
        if (null != instanceState) {
            savedRequest = instanceState.getString("withdraw_request");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_request);
        setTitle(getResources().getString(R.string.withdrow_title));
        priceFormatter = PriceFormatter.create();
        loadingDialog = LoadingDialogFragment.newInstance();
        initViews();
        requestSalesData();
        // Runs after the request has been sent, so setupWithdrawForm only sees the restored text
        // if onSuccess runs after this line.
        restoreSavedState(savedInstanceState);
    }

    private void initViews() {
        changeLayout = findViewById(R.id.change_layout);
    }

    private void requestSalesData() {
        loadingDialog.showLoading(this);
        ApiClient.request(34, null, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse result) {
        loadingDialog.dismissLoading(getSupportFragmentManager());
        JSONObject jsonObject = result.getBody().optJSONObject("data");
        if (null != jsonObject) {
            currentSales = JsonUtils.optInt(jsonObject, "current_sales");
            numTicket = JsonUtils.optInt(jsonObject, "num_ticket");
            paymentFee = JsonUtils.optInt(jsonObject, "payment_fee");
            nonNegativeFee = Math.max(0, paymentFee);
            LinearLayout linearLayout;
            // The too-low layout is used only when sales are below the fee and there are no
            // tickets or no sales. For example, sales 150, fee 200, no tickets gives the too-low
            // layout; the same with one ticket gives the form. Sales 0 with fee 0 passes
            // hasEnoughSales and also gives the form.
            if (!hasEnoughSales() && (numTicket <= 0 || currentSales <= 0)) {
                // 残高不足(有効なticketが存在せずに手数料以下の利益)
                linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_withdraw_request_less,null);
                changeLayout.addView(linearLayout,0);
                // In the too-low layout the confirm button is disabled and given no listener, so
                // it never reaches validateAndConfirm.
                confirmButton = findViewById(R.id.confirm_button);
                confirmButton.setEnabled(false);
            } else {
                linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_withdraw_reqest, null);
                changeLayout.addView(linearLayout,0);
                setupWithdrawForm();
            }
            // guide_tv and current_balance_tv are looked up after inflation, so both layouts must
            // contain them.
            TextView guideTextView = findViewById(R.id.guide_tv);
            guideTextView.setOnClickListener(this);
            currentBalanceView = findViewById(R.id.current_balance_tv);
            currentBalanceView.setText(priceFormatter.formatAmount(currentSales));
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // On failure only the loading dialog is dismissed; no layout is added, so the screen shows
        // no balance or form.
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    private boolean hasEnoughSales() {
        return currentSales >= nonNegativeFee;
    }

    /**
     * Resets the fee and net amount to zero before anything has been typed.
     */
    private void updateAmountViews() {
        commissionView.setText(priceFormatter.formatAmount(0));
        priceView.setText(priceFormatter.formatAmount(0));
    }

    @SuppressLint("StringFormatMatches")
    private void setupWithdrawForm() {
        withdrawEditText = findViewById(R.id.withdraw_et);
        commissionLayout = findViewById(R.id.withdraw_commission_layout);
        commissionView = findViewById(R.id.withdraw_commission_tv);
        priceView = findViewById(R.id.withdraw_price_tv);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setEnabled(false);

        withdrawEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The commission row is hidden only when the fee is exactly 0; a negative fee from the API
        // still shows it.
        if (paymentFee == 0) {
            commissionLayout.setVisibility(View.GONE);
        } else {
            commissionLayout.setVisibility(View.VISIBLE);
        }

        if (numTicket > 0) {
            TextView tv = findViewById(R.id.current_ticket_tv);
            tv.setText(String.format(getString(R.string.current_ticket), numTicket));
            tv.setVisibility(View.VISIBLE);
        }

        updateAmountViews();
        // 振込上限入力制限
        BigDecimal max = new BigDecimal(currentSales).divide(BigDecimal.valueOf(100));
        InputFilter[] amountFilter = new InputFilter[] {
                DecimalInputFilter.create(BigDecimal.ZERO, max),
        };
        withdrawEditText.setFilters(amountFilter);
        withdrawEditText.setOnFocusChangeListener((v, hasFocus) ->
        {
            formatAmountOnFocus(v, hasFocus);
        });

        withdrawEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Worked trace with fee 200, no tickets and sales 5000: typing "10" parses to
                // 1000, which is above 200, so below sizeLimit withdrawPrice becomes 800 and the
                // commission shows 200. Typing "1.50" gives 150, which is at or below 200, so both
                // amounts show zero and the button is disabled again.
                int price = com.rensafen.mercari.util.PriceFormatter.parsePriceToPence(s.toString());
                withdrawPrice = price;
                confirmButton.setEnabled(withdrawPrice > 0);
                //入力金額が保有金額を超えた場合、保有金額全てを振り込み対象金額とする
                if (currentSales < withdrawPrice) {
                    withdrawPrice = currentSales;
                }
                if (numTicket > 0 || withdrawPrice > nonNegativeFee) {
                    if (withdrawPrice < ThresholdConfig.sizeLimit) {
                        // チケットを利用する場合 振込申請金額＝振込金額
                        if (numTicket > 0) {
                            //手数料は0、振込金額は振込申請金額のままとなる
                            commissionView.setText(priceFormatter.formatAmount(0));
                            priceView.setText(priceFormatter.formatAmount(withdrawPrice));
                        } else {
                            //チケットなし　手数料を差し引いた金額を振り込む
                            withdrawPrice -= paymentFee;
                            commissionView.setText(priceFormatter.formatAmount(paymentFee));
                            priceView.setText(priceFormatter.formatAmount(withdrawPrice));
                        }
                    } else {
                        // At or above sizeLimit no fee is shown or subtracted, with or without
                        // tickets.
                        commissionView.setText(priceFormatter.formatAmount(0));
                        priceView.setText(priceFormatter.formatAmount(withdrawPrice));
                    }
                } else {
                    //チケットなし　振込申請金額＜＝手数料・・・振り込む金額を 0 とする
                    commissionView.setText(priceFormatter.formatAmount(0));
                    priceView.setText(priceFormatter.formatAmount(0));
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 最初のフォーカスセット
        ViewUtils.focusInput(this, withdrawEditText);

        confirmButton.setOnClickListener(this);

        // setText fires the TextWatcher, so the restored amount also recomputes withdrawPrice,
        // both amount views and the button state.
        if (!Strings.isBlank(savedRequest)) {
            withdrawEditText.setText(savedRequest);
        }
    }

    /**
     * フォーカス時は金額を記号なしで表示して全選択し、フォーカスが外れたら整形して表示する。
     */
    private static void formatAmountOnFocus(View editText, boolean hasFocus) {
        // The current text is parsed to pence whatever its formatting, so switching between the
        // plain and formatted displays keeps the same amount; each setText here also fires the
        // TextWatcher.
        EditText editTwxt = (EditText) editText;
        int price = com.rensafen.mercari.util.PriceFormatter.parsePriceToPence(editTwxt.getText().toString());
        if (hasFocus) {
            editTwxt.setText(com.rensafen.mercari.util.PriceFormatter.formatPriceNoSymbol(price));
            editTwxt.selectAll();
        } else {
            editTwxt.setText(com.rensafen.mercari.util.PriceFormatter.formatPrice(price));
        }
    }

    private boolean validateAndConfirm() {

        // The amount in pence, as paymentFee is: "£12.34" gives 1234 and "£20" 2000.
        String price = withdrawEditText.getText().toString().replaceAll("[^0-9.]", "");

        if (!InputValidator.isNotEmpty(price)) {
            getThisApplication().showToast(R.string.vdt_withdraw_request_no_input);
            return false;
        } else if (numTicket == 0 && !InputValidator.isLessThanInt(String.valueOf(com.rensafen.mercari.util.PriceFormatter.parsePriceToPence(price)), paymentFee)) {
            getThisApplication().showToast(R.string.vdt_withdraw_request_less);
            return false;
        }

        // The fee is read back from what the TextWatcher last displayed, not from paymentFee; for
        // example, a shown "£2.00" strips to "200", which is above zero and triggers the alert.
        String commission = commissionView.getText().toString().replaceAll("[^0-9]", "").trim();
        if (0 < Integer.parseInt(commission)) {
            // 手数料がかかる場合はアラートを表示する
            DialogUtil.showYesNoDialog(this, getString(R.string.withdrow_alert_message,
                            priceFormatter.formatAmount(paymentFee)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToConfirm();
                        }
                    });
            // Returns false because the dialog's positive button calls goToConfirm itself; onClick
            // therefore navigates only when no fee is charged.
            return false;
        } else {
            return true;
        }
    }

    private void goToConfirm() {
        // withdraw is the amount as typed, while withdrawPrice is the net value the TextWatcher
        // computed; both are sent, along with the bank account JSON forwarded from this screen's
        // own intent.
        int withdraw = com.rensafen.mercari.util.PriceFormatter.parsePriceToPence(withdrawEditText.getText().toString());
        Intent intent = new Intent(this,WithdrawRequestConfirmActivity.class);
        intent.putExtra("bank_account_json", getIntent().getStringExtra("bank_account_json"));
        intent.putExtra("withdraw_request_price", withdraw);
        intent.putExtra("current_price", currentSales);
        intent.putExtra("withdraw_price", withdrawPrice);
        intent.putExtra("num_ticket", numTicket);
        intent.putExtra("commission", paymentFee);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                if (validateAndConfirm()) {
                    goToConfirm();
                }
                break;
            case R.id.guide_tv:
                // The guide link is wired in both layouts, so it works even when the form is not
                // shown.
                this.gotoGuide(GuideConstants.WITHDRAW_GUIDE_URL);
                break;
            default:
                break;
        }
    }
}

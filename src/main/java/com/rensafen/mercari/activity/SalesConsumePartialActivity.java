/*
 * Collects a custom amount of sales balance to apply to a purchase and returns it to
 * SalesConsumeActivity. The caller passes the subtotal cap, the balance and the fee as extras, and
 * showPrices reads them. A TextWatcher reformats the entry as the user types. The enter button
 * runs validateInput, which parses the digits, checks them against both limits and stores the
 * accepted value in consumeSales; returnConsumeResult then sends it back under
 * RESULT_EXTRA_CONSUME_SALES.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.NumberUtils;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * <p>購入時の一部使用画面</p>
 *
 */
public class SalesConsumePartialActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * 総売上を表すIntent Extraのキー
     */
    private static final String EXTRA_TOTAL_SALES = "total_sales";

    /**
     * 商品代金を表すIntent Extraのキー
     */
    private static final String EXTRA_SUB_TOTAL_PRICE = "sub_total_price";

    /**
     * Payment method fee extra; a positive value switches the price text to the combined format.
     */
    private static final String EXTRA_FEE = "fee";

    /**
     * 売上について入力された値（使用分）を表すIntent Extraのキー
     */
    public static final String RESULT_EXTRA_CONSUME_SALES = "consume_sales";

    /**
     * 購入金額を表すView
     */
    TextView paymentPriceText;

    /**
     * 総売上を表すView
     */
    TextView totalText;

    /**
     * 利用する売上を入力するView
     */
    EditText consumeEdit;

    /**
     * 総売上
     */
    int totalSales;

    /**
     * 商品代金
     */
    int subTotalPrice;

    /**
     * 利用額
     */
    int consumeSales;

    /**
     * 支払方法手数料
     */
    int fee;

    /**
     * 通貨フォーマットユーティリティ
     */
    PriceFormatter priceFormatter;

    /**
     * {@link SalesConsumePartialActivity}のIntentを生成する
     * @param context コンテキスト
     * @param totalSales 総売上
     * @return {@link SalesConsumePartialActivity}のIntent
     */
    public static Intent createIntent(Context context, int subTotalPrice, int totalSales, int fee) {
        Intent intent = new Intent(context, SalesConsumePartialActivity.class);
        intent.putExtra(EXTRA_SUB_TOTAL_PRICE, subTotalPrice);
        intent.putExtra(EXTRA_TOTAL_SALES, totalSales);
        intent.putExtra(EXTRA_FEE, fee);
        return intent;
    }

    /**
     * 画面の作成
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_consume_partial);

        this.bindViews();
        this.hidePointInfo();
        this.setClickListeners();
        // The watcher is attached before showPrices runs and before priceFormatter is assigned; it
        // reads those fields only when the text changes.
        this.setupAmountWatcher();
        this.showPrices();
        // Requesting focus here lets onWindowFocusChanged find the amount field as the current
        // focus and open the keyboard.
        this.consumeEdit.requestFocus();

        this.priceFormatter = PriceFormatter.create();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is requested only when the window gains focus while the amount field holds
        // it; postDelayed runs the request 10 ms later on the main thread.
        if(hasFocus && (consumeEdit == getCurrentFocus())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(consumeEdit, 0);
                }
            }, 10);
        }
    }

    /**
     * Amount InputTextの監視。
     * 入力に応じて表示を切り替える
     */
    private void setupAmountWatcher() {
        consumeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int consumeSales;
                try {
                    // The whole current text is parsed by NumberUtils.parseClamped with the
                    // balance and subtotal as limits; any exception leaves the text exactly as
                    // typed.
                    consumeSales = NumberUtils.parseClamped(consumeEdit.getText().toString(),
                            totalSales, subTotalPrice);
                } catch (Exception e) {
                    return;
                }
                // A positive amount is rewritten as a plain decimal, and zero or less clears the
                // field.
                if (consumeSales > 0) {
                    applyFormattedText(priceFormatter.formatPlainDecimal(consumeSales));
                } else {
                    applyFormattedText("");
                }
            }

            private void applyFormattedText(final CharSequence text) {
                // The listener is removed while the text is set, so this rewrite does not call
                // onTextChanged again and recurse.
                consumeEdit.removeTextChangedListener(this);
                consumeEdit.setTextKeepState(text);
                // The cursor is moved to the end because the rewritten text can differ in length
                // from what was typed.
                Selection.setSelection(consumeEdit.getText(), consumeEdit.getText().length());
                consumeEdit.addTextChangedListener(this);
            }
        });
    }

    /**
     * Intentから、総売上と商品代金を取得してそれぞれ表示する。
     */
    private void showPrices() {
        // Missing extras default to 0; with zero limits, every positive entry fails a check in
        // validateInput.
        totalSales = getIntent().getIntExtra(EXTRA_TOTAL_SALES, 0);
        subTotalPrice = getIntent().getIntExtra(EXTRA_SUB_TOTAL_PRICE, 0);
        fee = getIntent().getIntExtra(EXTRA_FEE, 0);

        PriceFormatter priceFormatter = PriceFormatter.create();
        if (fee > 0) {
            paymentPriceText.setText(formatPaymentText(R.string.format_payment,
                    priceFormatter.formatAmount(subTotalPrice), priceFormatter.formatAmount(fee)));
        } else {
            paymentPriceText.setText(priceFormatter.formatAmount(subTotalPrice));
        }

        totalText.setText(priceFormatter.formatAmount(totalSales));
    }

    /**
     * 必要なViewをbindする
     */
    private void bindViews() {
        this.paymentPriceText = findView(R.id.payment_price_tv);
        this.totalText = findView(R.id.total);
        this.consumeEdit = findView(R.id.consume_et);
    }

    /**
     * クリックリスナーをセットする
     */
    private void setClickListeners() {
        this.findViewById(R.id.enter_button).setOnClickListener(this);
    }

    private void hidePointInfo() {
        View pointInfo = findViewById(R.id.sales_consume_partial_point_info);
        pointInfo.setVisibility(View.GONE);
    }

    /**
     * クリックリスナー
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the enter button is registered, so any other id falls to the empty default.
        switch (v.getId()) {
            case R.id.enter_button:
                // 入力値のvalidation
                String validationError = this.validateInput();
                // validateInput signals acceptance by returning null, after it has stored the
                // amount in consumeSales.
                if (Strings.isBlank(validationError)) {
                    // 正常な場合は結果を返し、activityを終了する。
                    this.returnConsumeResult();
                } else {
                    // vdtを表示
                    this.getThisApplication().showToast(validationError);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 入力された使用する売上額を設定し、自身を終了する
     */
    private void returnConsumeResult() {
        // consumeSales holds the value validateInput just accepted, so this must run only after a
        // successful validation.
        Puree.send(LogEvent.newBuilder("buy", "buy_balance_some_continue").setValue(consumeSales).build());

        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_CONSUME_SALES, consumeSales);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 入力された使用する売上額の妥当性をチェックする。
     * 使用額が総売上を超えている場合や、商品代金を超えている場合は失敗とみなし、
     * コードからメッセージを取得し返す。
     * 妥当な場合はnullを返す
     *
     * @return エラーの場合はエラーメッセージ。妥当な場合はnull。
     */
    private String validateInput() {
        // Input
        String number = consumeEdit.getText().toString().replaceAll("[^0-9]", "");
        // Non-digits were stripped above, so "1,200" becomes "1200"; an entry with no digits at
        // all counts as not entered.
        if (!InputValidator.isNotEmpty(number)) {
            // 入力されていない場合
            return this.getString(R.string.vdt_consume_sales_not_input);
        }
        int tempConsumeSales;
        try {
            // A digit string beyond int range makes parseInt throw, and that is reported as a
            // numeric-characters error.
            tempConsumeSales = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return this.getString(R.string.vdt_numeric_characters);
        }
        // The balance is checked before the subtotal. With a balance of 500 and a subtotal of 800,
        // an entry of 600 gets the balance-over message. With a balance of 1000 and a subtotal of
        // 800, an entry of 900 gets the item-price message.
        if (totalSales < tempConsumeSales) {
            // 総売上をオーバーしている場合
            return this.getString(R.string.vdt_total_sales_over);
        }
        if (subTotalPrice < tempConsumeSales) {
            // 商品代金をオーバーしている場合
            return this.getString(R.string.vdt_item_price_over);
        }
        // The field is updated only after both checks pass, so a rejected entry keeps the last
        // accepted value.
        consumeSales = tempConsumeSales;
        return null;
    }

    private Spanned formatPaymentText(int text, Object... args) {
        return Strings.fromHtml(this.getString(text, args));
    }
}

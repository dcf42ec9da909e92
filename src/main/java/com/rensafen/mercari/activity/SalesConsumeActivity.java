/*
 * Lets a buyer choose how much of their sales balance to apply to a purchase: none, all of it up
 * to the payable subtotal, or a custom amount entered on SalesConsumePartialActivity. createIntent
 * packs the subtotal, item price, balance and payment fee into extras, and showPrices reads them
 * back into fields. The click handlers return the chosen amount to the caller under
 * RESULT_EXTRA_CONSUME_SALES. For a partial choice, onActivityResult forwards the amount from the
 * partial screen's result unchanged.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Purchase;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * <p>購入時の売上額使用確認画面</p>
 *
 */
public class SalesConsumeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intentに付加する、総売上を表すキー
     */
    private static final String EXTRA_TOTAL_SALES = "total_sales";

    /**
     * Intentに付加する、商品購入代金を表すキー
     */
    private static final String EXTRA_SUB_TOTAL_PRICE = "sub_total_price";

    /**
     * Intentに付加する、商品自体の価格を表すキー
     */
    private static final String EXTRA_ITEM_PRICE = "item_price";

    /**
     * Key for the payment method fee; a positive fee switches the payment text to the combined
     * format.
     */
    private static final String EXTRA_FEE = "fee";

    /**
     * 選択した売上額を返すためのキー
     */
    public static final String RESULT_EXTRA_CONSUME_SALES = "consume_sales";

    /**
     * 支払額を表すView
     */
    TextView priceText;

    /**
     * 総売上を表すView
     */
    TextView totalText;

    /**
     * 全額使用時の使用額を表すView
     */
    TextView allValueText;
    /**
     * Copies of the intent extras, filled by showPrices; each is 0 when its extra is absent.
     */
    int totalSales;
    int subTotalPrice;
    int itemPrice;
    int fee;

    /**
     * {@link SalesConsumeActivity}のIntentを生成する
     *
     * @param context  コンテキスト
     * @param purchase 購入商品のオブジェクト
     * @return {@link SalesConsumeActivity}のIntent
     */
    public static Intent createIntent(Context context, int totalSales, Purchase purchase) {
        Intent intent = new Intent(context, SalesConsumeActivity.class);
        // The subtotal is requested with Purchase.WITHOUT_SALES, and it is the cap used for the
        // use-all amount.
        intent.putExtra(EXTRA_SUB_TOTAL_PRICE, purchase.getSubTotalPrice(Purchase.WITHOUT_SALES));
        intent.putExtra(EXTRA_ITEM_PRICE, purchase.getItemPrice());
        intent.putExtra(EXTRA_TOTAL_SALES, totalSales);
        intent.putExtra(EXTRA_FEE, purchase.getPaymentMethodFee());
        return intent;
    }

    /**
     * 画面の作成
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_consume);

        this.bindViews();
        // The point info block is hidden before the prices are shown.
        this.hidePointInfo();
        this.setClickListeners();
        // showPrices must run in onCreate before any click, because the click handlers read the
        // fields it sets.
        this.showPrices();
    }

    /**
     * 必要なViewをbindする
     */
    private void bindViews() {
        this.priceText = (TextView) findViewById(R.id.payment_price_tv);
        this.totalText = (TextView) findViewById(R.id.total);
        this.allValueText = (TextView) findViewById(R.id.all_value_tv);
    }

    /**
     * クリックリスナーをセットする
     */
    private void setClickListeners() {
        this.findViewById(R.id.consume_not_tv).setOnClickListener(this);
        this.findViewById(R.id.consume_all_layout).setOnClickListener(this);
        this.findViewById(R.id.consume_partial_tv).setOnClickListener(this);
    }

    /**
     * Intentから、総売上と商品購入額を取得し、表示する。
     */
    private void showPrices() {
        this.totalSales = this.getIntent().getIntExtra(EXTRA_TOTAL_SALES, 0);
        this.subTotalPrice = this.getIntent().getIntExtra(EXTRA_SUB_TOTAL_PRICE, 0);
        this.itemPrice = this.getIntent().getIntExtra(EXTRA_ITEM_PRICE, 0);
        this.fee = this.getIntent().getIntExtra(EXTRA_FEE, 0);

        PriceFormatter priceFormatter = PriceFormatter.create();
        // Example: a subtotal of 900 with a fee of 100 shows both amounts through format_payment,
        // while a fee of 0 shows only the formatted 900.
        if (fee > 0) {
            priceText.setText(formatPaymentText(R.string.format_payment,
                    priceFormatter.formatAmount(subTotalPrice), priceFormatter.formatAmount(fee)));
        } else {
            priceText.setText(priceFormatter.formatAmount(subTotalPrice));
        }
        this.totalText.setText(priceFormatter.formatAmount(totalSales));

        // 全額使用時の使用額
        int allValue = totalSales >= subTotalPrice ? subTotalPrice : totalSales;
        this.allValueText.setText(priceFormatter.formatAmount(allValue));
    }

    private void hidePointInfo() {
        View pointInfo = findViewById(R.id.sales_consume_point_info);
        pointInfo.setVisibility(View.GONE);
    }

    /**
     * 総売上の使用額を設定し親画面に戻る。
     *
     * @param consumeSales 使用額
     */
    private void returnConsumeResult(int consumeSales) {
        // The result intent carries only the chosen amount, and the activity finishes right after
        // setting it.
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_CONSUME_SALES, consumeSales);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 一部使用画面へ遷移する。
     */
    private void openPartialConsume() {
        // A zero subtotal is replaced by the item price so the partial screen gets a non-zero cap.
        // The field is left as is, so a later "use all" tap on this screen keeps the shown amount.
        int partialCap = subTotalPrice;
        if (partialCap == 0) {
            partialCap = itemPrice;
        }
        // Request code 0 is the value onActivityResult checks to recognise this screen's answer.
        this.startActivityForResult(SalesConsumePartialActivity.createIntent(this, partialCap, totalSales, fee), 0);
    }

    /**
     * 一部使用画面から戻ってきた場合に、結果を取得し親画面に戻る。
     * 一部使用画面から遷移してきた場合（requestCode==0）、かつOKの場合に処理する。
     *
     * @param requestCode Request Code
     * @param resultCode  Result Code
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is forwarded; a cancelled partial screen leaves this
        // screen open for another choice.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int consumeSales = data.getIntExtra(SalesConsumePartialActivity.RESULT_EXTRA_CONSUME_SALES, 0);
            this.returnConsumeResult(consumeSales);
        }
    }

    /**
     * クリックイベントのリスナー
     *
     * @param v View
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.consume_not_tv:
                // 使用しないタップ
                Puree.send(LogEvent.newBuilder("buy", "buy_balance_not_tap").build());
                // Using none returns 0 as an OK result, so the caller can tell it apart from
                // backing out, which leaves the default cancelled result.
                this.returnConsumeResult(0);
                break;
            case R.id.consume_all_layout: {
                // 全て使用する
                int value = totalSales;
                // This applies the same smaller-of rule as showPrices, so the returned value
                // matches the use-all amount on screen.
                if (totalSales >= subTotalPrice) {
                    value = subTotalPrice;
                }
                this.returnConsumeResult(value);
                // The log event is sent after finish has been requested, with the chosen amount
                // attached.
                Puree.send(LogEvent.newBuilder("buy", "buy_balance_all_tap").setValue(value).build());
                break;
            }
            case R.id.consume_partial_tv:
                // 一部使用する
                Puree.send(LogEvent.newBuilder("buy", "buy_balance_some_tap").build());
                this.openPartialConsume();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the string resource with the arguments and parses the result as HTML into a Spanned.
     */
    private Spanned formatPaymentText(int text, Object... args) {
        return Strings.fromHtml(this.getString(text, args));
    }
}

/*
 * Lets a buyer choose how many points to apply to a purchase: none, as many as possible, or a
 * custom amount entered in PointConsumePartialActivity. The choice is returned to the caller as
 * "consume_point" with RESULT_OK. The totals come from intent extras that default to 0, and the
 * "all" amount is capped at the subtotal; for example 500 points against a subtotal of 300 gives
 * 300.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class PointConsumeActivity extends BaseActivity implements View.OnClickListener {
  TextView purchasePriceView;
  TextView allPointView;
  TextView allPointValueView;
  int totalPoint;
  int subTotalPrice;
  int itemPrice;
  int fee;
  PriceFormatter pointHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_point_consume);

    pointHelper = PriceFormatter.create();
    bindViews();
    setClickListeners();
    loadIntentValues();
  }

  private void bindViews() {
    purchasePriceView = (TextView) findViewById(R.id.purchase_price_tv);
    allPointView = (TextView) findViewById(R.id.all_point_tv);
    allPointValueView = (TextView) findViewById(R.id.all_point_value_tv);
  }

  private void setClickListeners() {
    findViewById(R.id.not_consume_point_tv).setOnClickListener(this);
    findViewById(R.id.consume_all_point_layout).setOnClickListener(this);
    findViewById(R.id.consume_any_point_tv).setOnClickListener(this);
  }

  private void loadIntentValues() {
    // The extras total_point, sub_total_price, item_price and fee each default to 0 when the
    // caller omits them.
    totalPoint = getIntent().getIntExtra("total_point", 0);
    subTotalPrice = getIntent().getIntExtra("sub_total_price", 0);
    itemPrice = getIntent().getIntExtra("item_price", 0);
    fee = getIntent().getIntExtra("fee", 0);

    // With a fee, the price line shows the subtotal and the fee through an HTML format string;
    // otherwise it shows only the subtotal.
    if (fee > 0) {
      purchasePriceView.setText(formatPaymentText(R.string.format_payment,
          pointHelper.formatAmount(subTotalPrice),
          pointHelper.formatAmount(fee)));
    } else {
      purchasePriceView.setText(pointHelper.formatAmount(subTotalPrice));
    }

    allPointView.setText(pointHelper.formatSignedAmount(totalPoint));

    // Uses the same cap as the "all" button, so the displayed value matches what tapping it
    // returns.
    int value = totalPoint;
    if (totalPoint >= subTotalPrice) {
      value = subTotalPrice;
    }
    allPointValueView.setText(pointHelper.formatSignedAmount(value));

    TextView guideView = (TextView) findViewById(R.id.point_guide_tv);
    guideView.setOnClickListener(this);
  }

  private void returnConsumedPoint(int consumePoint) {
    Intent data = new Intent();
    data.putExtra("consume_point", consumePoint);
    setResult(RESULT_OK, data);
    finish();
  }

  private void startPartialConsume() {
    // A subtotal of 0 is replaced by the item price, so the partial screen's cap uses the item
    // price when no subtotal was passed.
    if (subTotalPrice == 0) {
      subTotalPrice = itemPrice;
    }
    Intent intent = PointConsumePartialActivity.newIntent(this, subTotalPrice, totalPoint, fee);
    // Request code 0 is the one matched in onActivityResult.
    startActivityForResult(intent, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result that carries data is forwarded; the amount chosen on the partial
    // screen becomes this activity's result unchanged.
    if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
      int consumePoint = data.getIntExtra("consume_point", 0);
      returnConsumedPoint(consumePoint);
    }

  }

  @Override
  public void onClick(View v) {
    int value;

    switch (v.getId()) {
      case R.id.not_consume_point_tv:
        Puree.send(LogEvent.newBuilder("buy", "buy_credits_not_tap").send());
        returnConsumedPoint(0);
        break;

      case R.id.consume_all_point_layout:
        value = totalPoint;
        if (totalPoint >= subTotalPrice) {
          value = subTotalPrice;
        }
        // The result is set and finish is requested before the log event is sent; the logged value
        // is the capped amount.
        returnConsumedPoint(value);
        Puree.send(LogEvent.newBuilder("buy", "buy_credits_all_tap").setValue(value).send());
        break;

      case R.id.consume_any_point_tv:
        Puree.send(LogEvent.newBuilder("buy", "buy_credits_some_tap").send());
        startPartialConsume();
        break;

      case R.id.point_guide_tv:
        gotoGuide(GuideConstants.POINT_GUIDE);
        break;
    }

  }

  /**
   * Fills the string resource with the arguments and parses the result as HTML into styled text.
   */
  private Spanned formatPaymentText(int stringResId, Object... paymentParams) {
    return Strings.fromHtml(getString(stringResId, paymentParams));
  }

}
